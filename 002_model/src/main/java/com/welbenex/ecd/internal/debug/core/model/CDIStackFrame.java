package com.welbenex.ecd.internal.debug.core.model;

import org.eclipse.jdt.debug.core.IJavaStackFrame;

/**
 * A stack frame of the COBOL program running in the debugged Java JVM, wrapping the underlying
 * {@link IJavaStackFrame}. The variables of the frame are built with it.
 */
public class CDIStackFrame {

	private IJavaStackFrame	javaStackFrame;

	/**
	 * Variables created with this frame keep it as their owner instead of a parent value.
	 */
	public CDIStackFrame(IJavaStackFrame javaStackFrame) {
		this.javaStackFrame = javaStackFrame;
	}
}
