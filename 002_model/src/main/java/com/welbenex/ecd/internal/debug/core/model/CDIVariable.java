package com.welbenex.ecd.internal.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.jdt.debug.core.IJavaArray;
import org.eclipse.jdt.debug.core.IJavaFieldVariable;
import org.eclipse.jdt.debug.core.IJavaObject;
import org.eclipse.jdt.debug.core.IJavaPrimitiveValue;
import org.eclipse.jdt.debug.core.IJavaType;
import org.eclipse.jdt.debug.core.IJavaValue;
import org.eclipse.jdt.debug.core.IJavaVariable;

/**
 * A COBOL-level wrapper around a Java variable, belonging either to a stack frame or to a value.
 * Its value is handed out as the COBOL wrapper chosen by {@link #createCobolValue(IJavaValue)};
 * the other queries pass straight through to the wrapped variable.
 */
public class CDIVariable implements IJavaVariable {

	/**
	 * Exactly one of cobolStackFrame and valueParent is set, depending on the constructor used;
	 * the other stays null.
	 */
	private CDIStackFrame	cobolStackFrame;

	private CDIValue		valueParent;

	private IJavaVariable	javaVariable;

	/**
	 * For a variable that belongs directly to a stack frame.
	 */
	public CDIVariable(CDIStackFrame cobolStackFrame, IJavaVariable javaVariable) {
		this.cobolStackFrame = cobolStackFrame;
		this.javaVariable = javaVariable;
	}

	/**
	 * For a member variable of a value, as created by createCobolVariable.
	 */
	public CDIVariable(CDIValue valueParent, IJavaVariable javaVariable) {
		this.valueParent = valueParent;
		this.javaVariable = javaVariable;
	}

	/**
	 * Wraps a Java variable that belongs to a value: a field variable becomes a
	 * {@link CDIFieldVariable}, any other variable a plain CDIVariable.
	 */
	public static CDIVariable createCobolVariable(CDIValue valueParent, IJavaVariable javaVariable) {
		// Field variables get their own wrapper so that the field-only queries stay available.
		if (javaVariable instanceof IJavaFieldVariable)
			return new CDIFieldVariable(valueParent, (IJavaFieldVariable) javaVariable);
		return new CDIVariable(valueParent, javaVariable);
	}

	/**
	 * Wraps a Java value of this variable in the COBOL wrapper for its kind: array, object or
	 * primitive; any other value (such as void) gets the plain CDIValue.
	 */
	public CDIValue createCobolValue(IJavaValue javaValue) {
		// Order matters here. A JDT array is also an IJavaObject, so the array check must come
		// before the object check, or arrays would be wrapped as plain objects.
		if (javaValue instanceof IJavaArray)
			return new CDIArrayValue(this, (IJavaArray) javaValue);
		if (javaValue instanceof IJavaObject)
			return new CDIObjectValue(this, (IJavaObject) javaValue);
		if (javaValue instanceof IJavaPrimitiveValue)
			return new CDIPrimitiveValue(this, (IJavaPrimitiveValue) javaValue);
		// A value of none of the kinds above still gets a wrapper that knows its variable.
		return new CDIValue(this, javaValue);
	}

	public IValue getValue() throws DebugException {
		// A new wrapper is built on each call, so two calls give two distinct objects for the same
		// value.
		return createCobolValue((IJavaValue) javaVariable.getValue());
	}

	public String getName() throws DebugException {
		return javaVariable.getName();
	}

	public String getReferenceTypeName() throws DebugException {
		return javaVariable.getReferenceTypeName();
	}

	public boolean hasValueChanged() throws DebugException {
		return javaVariable.hasValueChanged();
	}

	public String getSignature() throws DebugException {
		return javaVariable.getSignature();
	}

	public String getGenericSignature() throws DebugException {
		return javaVariable.getGenericSignature();
	}

	public IJavaType getJavaType() throws DebugException {
		return javaVariable.getJavaType();
	}

	public boolean isLocal() throws DebugException {
		return javaVariable.isLocal();
	}

	public boolean isPublic() throws DebugException {
		return javaVariable.isPublic();
	}

	public boolean isPrivate() throws DebugException {
		return javaVariable.isPrivate();
	}

	public boolean isProtected() throws DebugException {
		return javaVariable.isProtected();
	}

	public boolean isPackagePrivate() throws DebugException {
		return javaVariable.isPackagePrivate();
	}

	public boolean isFinal() throws DebugException {
		return javaVariable.isFinal();
	}

	public boolean isStatic() throws DebugException {
		return javaVariable.isStatic();
	}

	public boolean isSynthetic() throws DebugException {
		return javaVariable.isSynthetic();
	}

	public void setValue(String expression) throws DebugException {
		// The expression is handed to the wrapped JDT variable unchanged; nothing COBOL-specific
		// is applied.
		javaVariable.setValue(expression);
	}

	public void setValue(IValue value) throws DebugException {
		javaVariable.setValue(value);
	}

	public boolean supportsValueModification() {
		return javaVariable.supportsValueModification();
	}

	public boolean verifyValue(String expression) throws DebugException {
		return javaVariable.verifyValue(expression);
	}

	public boolean verifyValue(IValue value) throws DebugException {
		return javaVariable.verifyValue(value);
	}

	public String getModelIdentifier() {
		return javaVariable.getModelIdentifier();
	}

	public IDebugTarget getDebugTarget() {
		return javaVariable.getDebugTarget();
	}

	public ILaunch getLaunch() {
		return javaVariable.getLaunch();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return javaVariable.getAdapter(adapter);
	}
}
