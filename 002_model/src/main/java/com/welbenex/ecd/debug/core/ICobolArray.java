package com.welbenex.ecd.debug.core;

import org.eclipse.jdt.debug.core.IJavaArray;

/**
 * The runtime value of an array DataItem of a COBOL program, seen through the Java debugger.
 */
public interface ICobolArray extends IJavaArray {
}
