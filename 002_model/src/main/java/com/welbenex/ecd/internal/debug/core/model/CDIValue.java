package com.welbenex.ecd.internal.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jdt.debug.core.IJavaType;
import org.eclipse.jdt.debug.core.IJavaValue;
import org.eclipse.jdt.debug.core.IJavaVariable;

/**
 * The runtime value of a DataItem in the COBOL program running in the debugged Java JVM,
 * wrapping the underlying {@link IJavaValue}. It knows the COBOL variable it belongs to; the
 * queries without a COBOL meaning pass straight through to the wrapped value.
 */
public class CDIValue implements IJavaValue {

	/**
	 * The variable this value was read from; createCobolValue always passes the variable that
	 * creates it.
	 */
	private CDIVariable	cobolVariable;

	private IJavaValue	javaValue;

	public CDIValue(CDIVariable cobolVariable, IJavaValue javaValue) {
		this.cobolVariable = cobolVariable;
		this.javaValue = javaValue;
	}

	public CDIVariable getCobolVariable() {
		return this.cobolVariable;
	}

	public IJavaValue getJavaValue() {
		return this.javaValue;
	}

	/**
	 * The member variables of this value, each wrapped as a COBOL variable whose parent is this
	 * value.
	 */
	public IVariable[] getVariables() throws DebugException {
		// Each member replaces its own entry in the array the wrapped value returned, so callers
		// get COBOL wrappers, never raw JDT variables. An empty array comes back empty.
		IVariable[] vars = javaValue.getVariables();
		for (int i = 0; i < vars.length; i++)
			vars[i] = CDIVariable.createCobolVariable(this, (IJavaVariable) vars[i]);
		return vars;
	}

	public boolean hasVariables() throws DebugException {
		return javaValue.hasVariables();
	}

	public String getSignature() throws DebugException {
		return javaValue.getSignature();
	}

	public String getGenericSignature() throws DebugException {
		return javaValue.getGenericSignature();
	}

	public IJavaType getJavaType() throws DebugException {
		return javaValue.getJavaType();
	}

	public boolean isNull() {
		return javaValue.isNull();
	}

	public String getReferenceTypeName() throws DebugException {
		return javaValue.getReferenceTypeName();
	}

	/**
	 * The text is the Java value's own, with no COBOL formatting applied.
	 */
	public String getValueString() throws DebugException {
		return javaValue.getValueString();
	}

	public boolean isAllocated() throws DebugException {
		return javaValue.isAllocated();
	}

	public String getModelIdentifier() {
		return javaValue.getModelIdentifier();
	}

	public IDebugTarget getDebugTarget() {
		return javaValue.getDebugTarget();
	}

	public ILaunch getLaunch() {
		return javaValue.getLaunch();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return javaValue.getAdapter(adapter);
	}
}
