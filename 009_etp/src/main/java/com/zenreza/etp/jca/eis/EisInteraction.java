/*
 * Runs a request record on the managed connection currently behind its handle, looked up on each
 * call. The InteractionSpec is never read, so callers may pass null.
 */
package com.zenreza.etp.jca.eis;

import java.util.Map;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

/**
 * Executes TRANSACTION/PROGRAM/COMMAREA records on the connection's managed connection.
 */
public class EisInteraction implements Interaction {
	private EisConnection connection;

	public EisInteraction(EisConnection aConnection) {
		connection = aConnection;
	}

	public void close() throws ResourceException {
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * @return a record holding the RETURN_COMMAREA
	 */
	public Record execute(InteractionSpec ispec, Record input) throws ResourceException {
		return connection.getManagedConnection().execute(input);
	}

	/**
	 * Copies the RETURN_COMMAREA into the given output record.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean execute(InteractionSpec ispec, Record input, Record output) throws ResourceException {
		((Map) output).putAll((Map) execute(ispec, input));
		// Always reports success, because a failure already surfaces as the exception from the
		// two-argument execute. An output record that is not a Map fails the cast with
		// ClassCastException.
		return true;
	}

	public ResourceWarning getWarnings() throws ResourceException {
		return null;
	}

	public void clearWarnings() throws ResourceException {
	}
}
