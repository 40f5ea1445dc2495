/*
 * Wraps a JDT primitive value for the COBOL debug model and answers each primitive getter by
 * delegating to the held IJavaPrimitiveValue, so every conversion is done by the JDT value itself.
 */
package com.welbenex.ecd.internal.debug.core.model;

import com.welbenex.ecd.debug.core.ICobolPrimitiveValue;

import org.eclipse.jdt.debug.core.IJavaPrimitiveValue;

public class CDIPrimitiveValue extends CDIValue implements ICobolPrimitiveValue {

	/*
	 * *******************************************************************
	 * INSTANCE DATA
	 * 
	 * ******************************************************************
	 */

	private IJavaPrimitiveValue	javaPrimitiveValue;

	/*
	 * *******************************************************************
	 * INSTANCE METHODS
	 * 
	 * ******************************************************************
	 */

	public CDIPrimitiveValue(CDIVariable cobolVariable, IJavaPrimitiveValue javaPrimitiveValue) {
		// The superclass receives the same value for generic handling, and the typed field keeps
		// the primitive view for the getters below.
		super(cobolVariable, javaPrimitiveValue);
		setJavaPrimitiveValue(javaPrimitiveValue);
	}

	private void setJavaPrimitiveValue(IJavaPrimitiveValue javaPrimitiveValue) {
		this.javaPrimitiveValue = javaPrimitiveValue;
	}

	public IJavaPrimitiveValue getJavaPrimitiveValue() {
		return this.javaPrimitiveValue;
	}

	/**
	 * None of these getters declares DebugException; each returns what the wrapped value reports
	 * for that type.
	 */
	public boolean getBooleanValue() {
		return javaPrimitiveValue.getBooleanValue();
	}

	public byte getByteValue() {
		return javaPrimitiveValue.getByteValue();
	}

	public char getCharValue() {
		return javaPrimitiveValue.getCharValue();
	}

	public double getDoubleValue() {
		return javaPrimitiveValue.getDoubleValue();
	}

	public float getFloatValue() {
		return javaPrimitiveValue.getFloatValue();
	}

	public int getIntValue() {
		return javaPrimitiveValue.getIntValue();
	}

	public long getLongValue() {
		return javaPrimitiveValue.getLongValue();
	}

	public short getShortValue() {
		return javaPrimitiveValue.getShortValue();
	}

}
