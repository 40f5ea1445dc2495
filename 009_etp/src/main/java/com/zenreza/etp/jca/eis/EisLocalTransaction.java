package com.zenreza.etp.jca.eis;

import java.util.ArrayList;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;

/**
 * LocalTransaction for EIS.
 */
public class EisLocalTransaction implements LocalTransaction {
	    /**
	     * Logging system
	     */
		static Logger log = Logger.getLogger(EisLocalTransaction.class.getName());
	    private ArrayList<String> rollbacks;
	    private EisManagedConnection managedConnection;

	    /**
	     * Creates a new EisLocalTransaction without a managed connection.
	     */
	    public EisLocalTransaction() {
                // Rollbacks stays null until begin(), so addRollback before begin throws
                // NullPointerException.
                rollbacks = null;
                managedConnection = null;
	    }

	    /**
	     * Creates a new EisLocalTransaction with the managed connection.
	     * 
	     * @param aMc The ManagedConnection that this transaction controls.
	     */
	    public EisLocalTransaction(EisManagedConnection aMc) {
	        // Rollbacks is not set here either; begin() must run before any rollback is
	        // registered.
	        managedConnection = aMc;
	    }

	    /**
	     * Begins a new transaction.
	     * 
	     * @throws ResourceException A problem starting the transaction.
	     */
	    public void begin() throws ResourceException {
                // Each begin discards the rollback commands from any earlier transaction.
                rollbacks = new ArrayList<String>();

                managedConnection.sendTxStartedEvent(managedConnection.getConnection());
	    }

	    /**
	     * Commits a transaction.
	     * 
	     * @throws ResourceException A problem committing the transaction.
	     */
	    public void commit() throws ResourceException {
                log.fine("Commiting the transaction");
                // A committed transaction has nothing left to roll back.
                rollbacks = null;
                managedConnection.sendTxCommittedEvent(managedConnection.getConnection());
	    }

	    /**
	     * Rolls back the transaction on this resource.
	     * 
	     * @throws ResourceException A problem initiating a rollback.
	     */
	    public void rollback() throws ResourceException {
            // A transaction that never began rolls back without notifying listeners.
            if (rollbacks == null) {
                // nothing to rollback
                return;
            }
            // run the registered rollback commands in reverse order
		    for (int i = rollbacks.size()-1; i >= 0; i--) {
	            // The first failing command stops the rollback, so earlier commands in the list
	            // are not run and no event is sent.
	            try {
	            	managedConnection.execute(rollbacks.get(i));
	            } catch (Exception e) {
	                throw new ResourceException(e);
	            }
	        }

                managedConnection.sendTxRolledbackEvent(managedConnection.getConnection());
	    }

	    /**
	     * Gets the managed connection.
	     * 
	     * @return The managed connection associated with this transaction.
	     */
	    public EisManagedConnection getManagedConnection() {
	        return managedConnection;
	    }

	    /**
	     * Sets the managed connection
	     * 
	     * @param aMc The managed connection to associate with this transaction.
	     */
	    public void setManagedConnection(EisManagedConnection aMc) {
	        managedConnection = aMc;
	    }
	    
        /**
         * adds a rollback statement
         * 
         * @param statement Command to revert the successful execution
         */
		public void addRollback(String statement) {
			rollbacks.add(statement);
		}
	}
