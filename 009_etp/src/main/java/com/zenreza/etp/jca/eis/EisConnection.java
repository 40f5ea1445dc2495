/*
 * Provides the application-side connection handle that forwards its work to whichever managed
 * connection it is currently bound to. setManagedConnection changes that binding, as happens when
 * a managed connection takes over the handle. Interactions look the binding up each time they
 * execute, while getLocalTransaction captures the managed connection's transaction once.
 */
package com.zenreza.etp.jca.eis;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

/**
 * Connection handle given to the application; its work runs on the managed connection it
 * currently belongs to.
 */
public class EisConnection implements Connection {
	private EisManagedConnection managedConnection;

	public EisConnection(EisManagedConnection aMc) {
		managedConnection = aMc;
	}

	public EisManagedConnection getManagedConnection() {
		return managedConnection;
	}

	public void setManagedConnection(EisManagedConnection aMc) {
		managedConnection = aMc;
	}

	/**
	 * @see javax.resource.cci.Connection#createInteraction()
	 */
	public Interaction createInteraction() throws ResourceException {
		return new EisInteraction(this);
	}

	/**
	 * The managed connection's local transaction, seen through the CCI interface.
	 */
	public LocalTransaction getLocalTransaction() throws ResourceException {
		// The transaction is taken now, so the returned wrapper keeps driving this managed
		// connection's transaction even if the handle later moves.
		final javax.resource.spi.LocalTransaction tx = managedConnection.getLocalTransaction();
		return new LocalTransaction() {
			public void begin() throws ResourceException {
				tx.begin();
			}

			public void commit() throws ResourceException {
				tx.commit();
			}

			public void rollback() throws ResourceException {
				tx.rollback();
			}
		};
	}

	public ConnectionMetaData getMetaData() throws ResourceException {
		return null;
	}

	public ResultSetInfo getResultSetInfo() throws ResourceException {
		throw new NotSupportedException("Result sets are not supported");
	}

	/**
	 * @see javax.resource.cci.Connection#close()
	 */
	public void close() throws ResourceException {
		// Closing hands the handle back to its managed connection; the tests show this raising a
		// CONNECTION_CLOSED event.
		managedConnection.close(this);
	}
}
