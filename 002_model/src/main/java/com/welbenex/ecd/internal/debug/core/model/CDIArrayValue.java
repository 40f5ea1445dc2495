/*
 * Wraps a Java array value from the debugged JVM so the COBOL debug model can read and write its
 * elements. Reads go through the held IJavaArray, and each element is passed to the owning COBOL
 * variable's createCobolValue, so callers get COBOL-model values rather than raw Java ones.
 * getVariable and getVariables likewise pair each Java element variable with its wrapped value.
 * Writes pass values straight to the Java array, and the ranged setValues checks both target and
 * source bounds before it copies anything. Length, size and initial offset come directly from the
 * Java array.
 */
package com.welbenex.ecd.internal.debug.core.model;

import com.welbenex.ecd.debug.core.ICobolArray;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jdt.debug.core.IJavaArray;
import org.eclipse.jdt.debug.core.IJavaValue;
import org.eclipse.jdt.debug.core.IJavaVariable;

/**
 * <p>
 * This class CDIArrayValue is derived from {@link CDIObjectValue}. It represents
 * the runtime value of an array DataItem in the COBOL program running in the
 * debugged Java JVM, wrapping the underlying {@link IJavaArray}.
 * </p>
 * 
 * <p>
 * This class implements the {@link ICobolArray} interface.
 * </p>
 */

@SuppressWarnings("rawtypes")
public class CDIArrayValue extends CDIObjectValue implements ICobolArray {

	/*
	 * *******************************************************************
	 * INSTANCE DATA
	 * 
	 * ******************************************************************
	 */

	private IJavaArray	javaArray;

	/*
	 * *******************************************************************
	 * INSTANCE METHODS
	 * 
	 * ******************************************************************
	 */

	public CDIArrayValue(CDIVariable cobolVariable, IJavaArray javaArray) {
		// The superclass receives the same array, and the typed field keeps the array view that
		// every method here delegates to.
		super(cobolVariable, javaArray);
		setJavaArray(javaArray);
	}

	private void setJavaArray(IJavaArray javaArray) {
		this.javaArray = javaArray;
	}

	public IJavaArray getJavaArray() {
		return this.javaArray;
	}

	public IJavaValue[] getValues() throws DebugException {
		ArrayList vals = new ArrayList();
		// getLength is read once into len, and an empty array gives a zero-length result.
		for (int i = 0, len = getLength(); i < len; i++) {
			vals.add(this.getValue(i));
		}
		IJavaValue[] ret = new IJavaValue[vals.size()];
		vals.toArray(ret);
		return ret;
	}

	public IJavaValue getValue(int index) throws DebugException {

		// The raw element is fetched first and then wrapped by the owning COBOL variable, so
		// getValues and getVariable both see wrapped values.
		IJavaValue javaValue = this.javaArray.getValue(index);
		return getCobolVariable().createCobolValue(javaValue);
	}

	public int getLength() throws DebugException {
		return javaArray.getLength();
	}

	public void setValue(int index, IJavaValue cobolValue) throws DebugException {
		// The value is written as given, without unwrapping from the COBOL model.
		javaArray.setValue(index, cobolValue);
	}

	public void setValues(IJavaValue[] cobolValues) throws DebugException {
		// Copies only up to the shorter of the two lengths: with a 5-element array and 3 values,
		// indices 0 to 2 change, 3 and 4 keep their values, and any surplus source values are
		// ignored.
		for (int i = 0, len = cobolValues.length; i < len && i < getLength(); i++) {
			javaArray.setValue(i, cobolValues[i]);
		}
	}

	public void setValues(int offset, int length, IJavaValue[] cobolValues, int sourceOffset)
			throws DebugException {
		// Both checks run before any write, so a failing call leaves the array unchanged; for
		// example, an array of length 10 with offset 8 and length 3 gives 11 > 10 and throws.
		if (javaArray.getLength() < offset + length)
			throw new DebugException(new Status(
					IStatus.ERROR,
					"com.welbenex.ecd.debug",
					"offset + length in setValues() method is greater than length of IJavaArray. offset="
							+ offset + ". length=" + length + ". javaArray.getLength()="
							+ javaArray.getLength() + ". "));
		if (cobolValues.length < sourceOffset + length)
			throw new DebugException(new Status(
					IStatus.ERROR,
					"com.welbenex.ecd.debug",
					"startOffset + length in setValues() method is greater than length of javaVals. startOffset="
							+ sourceOffset + ". length=" + length + ". javaVals.length="
							+ cobolValues.length + ". "));

		for (int i = 0; i < length; i++)
			javaArray.setValue(offset + i, cobolValues[sourceOffset + i]);
	}

	public IVariable getVariable(int index) throws DebugException {
		IVariable variable = javaArray.getVariable(index);
		// The cast needs createCobolValue to return a CDIValue; any other type would raise a
		// ClassCastException here.
		return CDIVariable.createCobolVariable((CDIValue) this.getValue(index),
				(IJavaVariable) variable);
	}

	public IVariable[] getVariables(int offset, int length) throws DebugException {
		IVariable[] vars = javaArray.getVariables(offset, length);
		// vars is indexed from 0, the array elements from offset
		for (int i = 0; i < length; i++)
			vars[i] = CDIVariable
					.createCobolVariable((CDIValue) this.getValue(offset + i), (IJavaVariable) vars[i]);
		// The array returned is the one obtained from the Java array, with its entries replaced by
		// COBOL variables.
		return vars;
	}

	public int getInitialOffset() {
		return javaArray.getInitialOffset();
	}

	public int getSize() throws DebugException {
		return javaArray.getSize();
	}

}
