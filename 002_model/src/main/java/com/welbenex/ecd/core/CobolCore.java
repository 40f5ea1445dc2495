package com.welbenex.ecd.core;

/**
 * Core switches of the COBOL debug model: the debug mode flag and the trace output it guards.
 */
public class CobolCore {

	/**
	 * When true, the model classes write their diagnostic dumps through {@link #debug(String)}.
	 */
	public static boolean debugMode = false;

	/**
	 * Prints unconditionally; checking debugMode is left to each caller.
	 */
	public static void debug(String message) {
		System.out.println(message);
	}
}
