package com.welbenex.ecd.debug.core;

import org.eclipse.jdt.debug.core.IJavaFieldVariable;

/**
 * A field variable of a COBOL program, seen through the Java debugger.
 */
public interface ICobolFieldVariable extends IJavaFieldVariable {
}
