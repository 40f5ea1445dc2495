/*
 * Returns the current system time in epoch milliseconds, ignoring all arguments.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget;

/**
 * Implements the TIMER JCL built-in.
 */
public class TIMER implements ICallTarget {

	@Override
	public Object call(boolean[] ba, Object[] p) throws Throwable {
		return Long.valueOf(System.currentTimeMillis());
	}

}
