package com.welbenex.ecd.debug.core;

import org.eclipse.jdt.debug.core.IJavaPrimitiveValue;

/**
 * A primitive value of a COBOL program, seen through the Java debugger.
 */
public interface ICobolPrimitiveValue extends IJavaPrimitiveValue {
}
