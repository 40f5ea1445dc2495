/*
 * Wraps a JDT field variable for the COBOL debug model and is built either from a stack frame or
 * from a parent value. It keeps a typed reference that all the field-specific queries delegate to:
 * transient, volatile, declaring type, receiver and receiving type. When CobolCore.debugMode is
 * set, each constructor logs many properties of the field, and the value form also logs properties
 * of its parent. A DebugException thrown while these are read is printed and does not stop
 * construction.
 */
package com.welbenex.ecd.internal.debug.core.model;

import com.welbenex.ecd.core.CobolCore;
import com.welbenex.ecd.debug.core.ICobolFieldVariable;

import org.eclipse.debug.core.DebugException;
import org.eclipse.jdt.debug.core.IJavaFieldVariable;
import org.eclipse.jdt.debug.core.IJavaObject;
import org.eclipse.jdt.debug.core.IJavaReferenceType;
import org.eclipse.jdt.debug.core.IJavaType;

public class CDIFieldVariable extends CDIVariable implements ICobolFieldVariable {

	private static final String PGM = "CDIFieldVariable";

	private IJavaFieldVariable	javaFieldVariable;

	public CDIFieldVariable(CDIStackFrame cobolStackFrame,
			IJavaFieldVariable javaFieldVariable) {
		// The superclass handles the generic variable wrapping, and only afterwards is the typed
		// field reference stored.
		super(cobolStackFrame, javaFieldVariable);
		setJavaFieldVariable(javaFieldVariable);

		// The log reads many properties from the target JVM, including getValue and getReceiver,
		// so it runs only when debugMode is set; with it off, construction does only the two
		// assignments.
		if (CobolCore.debugMode) {
			try {
				CobolCore.debug("CDIFieldVariable.CDIFieldVariable(CDIStackFrame, IJavaFieldVariable) constructor: 1. stackFrame=" + cobolStackFrame
						+ ". javaFieldVariable=" + javaFieldVariable + ". javaFieldVariable.getName()=" + javaFieldVariable.getName()
						+ ". javaFieldVariable.getReferenceTypeName()=" + javaFieldVariable.getReferenceTypeName() + ". javaFieldVariable.getDebugTarget()="
						+ javaFieldVariable.getDebugTarget() + ". javaFieldVariable.getDebugTarget()=" + javaFieldVariable.getDebugTarget()
						+ ". javaFieldVariable.getDeclaringType()=" + javaFieldVariable.getDeclaringType() + ". javaFieldVariable.getJavaType()="
						+ javaFieldVariable.getJavaType() + ". javaFieldVariable.getReceiver()=" + javaFieldVariable.getReceiver()
						+ ". javaFieldVariable.getReceivingType()=" + javaFieldVariable.getReceivingType() + ". javaFieldVariable.getValue()="
						+ javaFieldVariable.getValue() + ". javaFieldVariable.getSignature()=" + javaFieldVariable.getSignature());
			} catch (DebugException de) {
				// By this point both the superclass and the field are initialised, so a failure
				// while the message is built leaves a usable object.
				de.printStackTrace();
			}
		}
	}

	public CDIFieldVariable(CDIValue valueParent,
			IJavaFieldVariable javaFieldVariable) {
		// Same as the frame constructor, except that the parent is a CDIValue, which the
		// superclass receives instead of a stack frame.
		super(valueParent, javaFieldVariable);
		setJavaFieldVariable(javaFieldVariable);

		if (CobolCore.debugMode) {
			try {
				// Besides the field's properties, this message reads the parent value's type name,
				// signatures, value string, owning variable, target, type and wrapped Java value.
				CobolCore.debug("CDIFieldVariable.CDIFieldVariable(CDIStackFrame, IJavaFieldVariable) constructor: 1. value=" + valueParent
						+ ". javaFieldVariable=" + javaFieldVariable + ". value.getReferenceTypeName()=" + valueParent.getReferenceTypeName()
						+ ". value.getGenericSignature()=" + valueParent.getGenericSignature() + ". value.getSignature()=" + valueParent.getSignature()
						+ ". value.getValueString()=" + valueParent.getValueString() + ". value.getCobolVariable()=" + valueParent.getCobolVariable()
						+ ". value.getDebugTarget()=" + valueParent.getDebugTarget() + ". value.getJavaType()=" + valueParent.getJavaType()
						+ ". value.getJavaValue()=" + valueParent.getJavaValue() + ". javaFieldVariable.getName()=" + javaFieldVariable.getName()
						+ ". javaFieldVariable.getReferenceTypeName()=" + javaFieldVariable.getReferenceTypeName() + ". javaFieldVariable.getDebugTarget()="
						+ javaFieldVariable.getDebugTarget() + ". javaFieldVariable.getDebugTarget()=" + javaFieldVariable.getDebugTarget()
						+ ". javaFieldVariable.getDeclaringType()=" + javaFieldVariable.getDeclaringType() + ". javaFieldVariable.getJavaType()="
						+ javaFieldVariable.getJavaType() + ". javaFieldVariable.getReceiver()=" + javaFieldVariable.getReceiver()
						+ ". javaFieldVariable.getReceivingType()=" + javaFieldVariable.getReceivingType() + ". javaFieldVariable.getValue()="
						+ javaFieldVariable.getValue() + ". javaFieldVariable.getSignature()=" + javaFieldVariable.getSignature());
			} catch (DebugException de) {
				de.printStackTrace();
			}
		}
	}

	private void setJavaFieldVariable(IJavaFieldVariable javaFieldVariable) {
		this.javaFieldVariable = javaFieldVariable;
	}

	public IJavaFieldVariable getJavaFieldVariable() {
		return this.javaFieldVariable;
	}

	/**
	 * isTransient and isVolatile may throw DebugException from the target, while the three type
	 * and receiver getters below declare none.
	 */
	public boolean isTransient() throws DebugException {
		return javaFieldVariable.isTransient();
	}

	public boolean isVolatile() throws DebugException {
		return javaFieldVariable.isVolatile();
	}

	public IJavaType getDeclaringType() {
		return javaFieldVariable.getDeclaringType();
	}

	public IJavaObject getReceiver() {
		return javaFieldVariable.getReceiver();
	}

	public IJavaReferenceType getReceivingType() {
		return javaFieldVariable.getReceivingType();
	}
}
