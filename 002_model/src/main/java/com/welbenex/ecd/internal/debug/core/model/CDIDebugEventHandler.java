/*
 * Registers with the Eclipse debug plug-in in startup and unregisters in shutdown, and ignores the
 * events it receives, since handleDebugEvents has no body.
 */
package com.welbenex.ecd.internal.debug.core.model;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;

public class CDIDebugEventHandler implements IDebugEventSetListener {

	public void startup() {
		DebugPlugin.getDefault().addDebugEventListener(this);

	}

	public void shutdown() {
		DebugPlugin.getDefault().removeDebugEventListener(this);
	}

	public void handleDebugEvents(DebugEvent[] events) {
	}
}
