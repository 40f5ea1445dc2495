/*
 * Wraps a Java object value of the debugged program for the COBOL model.
 * CDIVariable.createCobolValue builds it for an IJavaObject that is not an IJavaArray, because the
 * array check comes first. The superclass keeps the object for the general value queries, while
 * this class keeps it typed as IJavaObject for the object-only ones.
 */
package com.welbenex.ecd.internal.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.jdt.debug.core.IJavaFieldVariable;
import org.eclipse.jdt.debug.core.IJavaObject;
import org.eclipse.jdt.debug.core.IJavaThread;
import org.eclipse.jdt.debug.core.IJavaValue;

/**
 * The runtime value of an object DataItem in the COBOL program running in the debugged Java
 * JVM, wrapping the underlying {@link IJavaObject}. The object queries pass straight through to
 * the wrapped object.
 */
public class CDIObjectValue extends CDIValue implements IJavaObject {

	/**
	 * The same object passed to the superclass, held here with its object type so the calls below
	 * need no cast.
	 */
	private IJavaObject	javaObject;

	public CDIObjectValue(CDIVariable cobolVariable, IJavaObject javaObject) {
		super(cobolVariable, javaObject);
		this.javaObject = javaObject;
	}

	/**
	 * Runs a method in the debugged JVM on the given thread and returns its result as a raw Java
	 * value, not wrapped by createCobolValue.
	 */
	public IJavaValue sendMessage(String selector, String signature, IJavaValue[] args,
			IJavaThread thread, boolean superSend) throws DebugException {
		return javaObject.sendMessage(selector, signature, args, thread, superSend);
	}

	public IJavaValue sendMessage(String selector, String signature, IJavaValue[] args,
			IJavaThread thread, String typeSignature) throws DebugException {
		return javaObject.sendMessage(selector, signature, args, thread, typeSignature);
	}

	/**
	 * Returns the JDT field variable as it is, not a CDIFieldVariable.
	 */
	public IJavaFieldVariable getField(String name, boolean superField) throws DebugException {
		return javaObject.getField(name, superField);
	}

	public IJavaFieldVariable getField(String name, String typeSignature) throws DebugException {
		return javaObject.getField(name, typeSignature);
	}

	public IJavaThread[] getWaitingThreads() throws DebugException {
		return javaObject.getWaitingThreads();
	}

	public IJavaThread getOwningThread() throws DebugException {
		return javaObject.getOwningThread();
	}

	public IJavaObject[] getReferringObjects(long max) throws DebugException {
		return javaObject.getReferringObjects(max);
	}

	public void enableCollection() throws DebugException {
		javaObject.enableCollection();
	}

	public void disableCollection() throws DebugException {
		javaObject.disableCollection();
	}

	public long getUniqueId() throws DebugException {
		return javaObject.getUniqueId();
	}

	public String getLabel() throws DebugException {
		return javaObject.getLabel();
	}

	public void setLabel(String label) throws DebugException {
		javaObject.setLabel(label);
	}
}
