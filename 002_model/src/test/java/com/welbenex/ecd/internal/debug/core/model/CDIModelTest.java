/*
 * Drives the COBOL debug wrappers with Mockito mocks of the JDT debug interfaces. A COBOL variable
 * picks the wrapper for a value, and an array value wraps its elements and checks ranges before
 * writing. A field variable survives a failing debug dump, the event handler adds and removes
 * itself on the debug plugin, and a missing message key shows between exclamation marks.
 */
package com.welbenex.ecd.internal.debug.core.model;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.welbenex.ecd.core.CobolCore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.jdt.debug.core.IJavaArray;
import org.eclipse.jdt.debug.core.IJavaFieldVariable;
import org.eclipse.jdt.debug.core.IJavaObject;
import org.eclipse.jdt.debug.core.IJavaPrimitiveValue;
import org.eclipse.jdt.debug.core.IJavaStackFrame;
import org.eclipse.jdt.debug.core.IJavaType;
import org.eclipse.jdt.debug.core.IJavaValue;
import org.eclipse.jdt.debug.core.IJavaVariable;
import org.junit.jupiter.api.Test;

/** The test plays the Eclipse debugger: it hands in JDT values and reads the COBOL wrappers back. */
class CDIModelTest {

	/**
	 * Shared frame for the stack-frame constructor of CDIVariable; CDIStackFrame only stores the
	 * mock.
	 */
	private final CDIStackFrame frame = new CDIStackFrame(mock(IJavaStackFrame.class));

	@Test
	void arrayOfTenWrapsValuesAndGuardsRanges() throws Exception {
		IJavaArray javaArray = mock(IJavaArray.class);
		when(javaArray.getLength()).thenReturn(10);
		for (int i = 0; i < 10; i++) {
			IJavaPrimitiveValue element = mock(IJavaPrimitiveValue.class);
			// Element i holds i*7, so the last element, 9, holds 63.
			when(element.getIntValue()).thenReturn(i * 7);
			when(javaArray.getValue(i)).thenReturn(element);
		}
		CDIVariable variable = new CDIVariable(frame, mock(IJavaVariable.class));
		CDIArrayValue array = (CDIArrayValue) variable.createCobolValue(javaArray);

		IJavaValue[] values = array.getValues();
		assertEquals(10, values.length);
		assertEquals(63, ((CDIPrimitiveValue) values[9]).getIntValue());
		// Each wrapped element points back at the variable the array came from.
		assertSame(variable, ((CDIValue) values[0]).getCobolVariable());

		IJavaValue[] v = new IJavaValue[5];
		for (int i = 0; i < 5; i++)
			v[i] = mock(IJavaValue.class);
		// The target range runs past the 10 elements, since 8 + 3 = 11.
		DebugException refused = assertThrows(DebugException.class, () -> array.setValues(8, 3, v, 0));
		assertTrue(refused.getMessage().contains("offset=8. length=3. javaArray.getLength()=10"));
		// The source range runs past the 5 given values, since 3 + 3 = 6.
		assertThrows(DebugException.class, () -> array.setValues(0, 3, v, 3));
		// Neither refused call wrote anything, so both range checks happen before the first write.
		verify(javaArray, never()).setValue(anyInt(), any());

		// Writes v[2], v[3] and v[4] to elements 0, 1 and 2, three writes in all.
		array.setValues(0, 3, v, 2);
		verify(javaArray).setValue(0, v[2]);
		verify(javaArray).setValue(1, v[3]);
		verify(javaArray).setValue(2, v[4]);
		verify(javaArray, times(3)).setValue(anyInt(), any());
	}

	@Test
	void createCobolValueChoosesTheWrapperForTheJavaValue() {
		CDIVariable variable = new CDIVariable(frame, mock(IJavaVariable.class));
		assertEquals(CDIArrayValue.class, variable.createCobolValue(mock(IJavaArray.class)).getClass());
		assertEquals(CDIObjectValue.class, variable.createCobolValue(mock(IJavaObject.class)).getClass());
		assertEquals(CDIPrimitiveValue.class, variable.createCobolValue(mock(IJavaPrimitiveValue.class)).getClass());
		// A plain IJavaValue mock is none of array, object or primitive, so it gets the base
		// CDIValue.
		assertEquals(CDIValue.class, variable.createCobolValue(mock(IJavaValue.class)).getClass());
	}

	@Test
	void fieldVariablePassesQueriesThroughEvenWhenTheDebugDumpFails() throws Exception {
		IJavaFieldVariable javaField = mock(IJavaFieldVariable.class);
		IJavaType declaring = mock(IJavaType.class);
		IJavaObject receiver = mock(IJavaObject.class);
		when(javaField.isTransient()).thenReturn(true);
		when(javaField.getDeclaringType()).thenReturn(declaring);
		when(javaField.getReceiver()).thenReturn(receiver);
		when(javaField.getName()).thenThrow(new DebugException(new Status(IStatus.ERROR, "test", "target gone")));

		// The flag is static and shared by all tests, so the finally resets it even if the
		// constructor throws.
		CobolCore.debugMode = true;
		CDIFieldVariable field;
		try {
			// In debug mode the constructor dumps the field; getName throws here, yet construction
			// still succeeds.
			field = new CDIFieldVariable(frame, javaField);
		} finally {
			CobolCore.debugMode = false;
		}
		assertTrue(field.isTransient());
		assertFalse(field.isVolatile());
		assertSame(declaring, field.getDeclaringType());
		assertSame(receiver, field.getReceiver());
		// The wrapper does not catch the mock's exception from getName; it reaches the caller.
		assertThrows(DebugException.class, field::getName);
	}

	@Test
	void eventHandlerRegistersAndUnregistersWithTheDebugPlugin() {
		List<IDebugEventSetListener> listeners = new ArrayList<>();
		new DebugPlugin() { // the constructor makes it the default plugin, as the platform does
			@Override
			public void addDebugEventListener(IDebugEventSetListener listener) {
				listeners.add(listener);
			}

			@Override
			public void removeDebugEventListener(IDebugEventSetListener listener) {
				listeners.remove(listener);
			}
		};
		CDIDebugEventHandler handler = new CDIDebugEventHandler();
		handler.startup();
		assertEquals(List.of(handler), listeners);
		handler.shutdown();
		assertTrue(listeners.isEmpty());
	}

	@Test
	void missingMessageKeyShowsBetweenBangs() {
		// getString marks an unknown key by wrapping it in exclamation marks instead of failing.
		assertEquals("!no.such.key!", CDIDebugModelMessages.getString("no.such.key"));
	}
}
