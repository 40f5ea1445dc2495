package com.zenreza.etp.jca.eis;

import com.zenreza.etp.jca.driver.ConnectionException;
import com.zenreza.etp.jca.driver.IConnectionDriver;

import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.Record;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * managed connection for CICS (ECI) system.
 * 
 */
public class EisManagedConnection implements ManagedConnection {
    
	/**
     * The logger
     */
	static Logger log = Logger.getLogger(EisManagedConnection.class.getName());
	private Subject subject = null;
	private EisRequestInfo info = null;
	private EisConnection connection = null;
	private IConnectionDriver conClient = null;
	private EisLocalTransaction tx  = null;
	private EisXAResource xa  = null;
	private Collection<ConnectionEventListener> listeners;
	
    /**
     * Create a new EisManagedConnection and connects its driver.
     * 
     * @param aSubject The subject.
     * @param cxRequestInfo The connection request info (an EisRequestInfo).
     * @throws ResourceException The problem constructing the
     * managed connection.
     */
    public EisManagedConnection(Subject aSubject, ConnectionRequestInfo cxRequestInfo) 
       throws ResourceException
    {
        subject = aSubject;
        // The request info must be an EisRequestInfo; any other type fails with ClassCastException
        // before the driver check.
        info = (EisRequestInfo)cxRequestInfo;
        if(info.getDriver()==null)
        	throw new ResourceException("Driver is null");
        else{
        	try {
				// The driver class named in the request info is loaded by reflection and needs a
				// public no-argument constructor.
				conClient = (IConnectionDriver) Class.forName(info.getDriver()).newInstance();
				conClient.setHostname(info.getHostname());
				conClient.setPort(info.getPort());
				conClient.setSyncOnReturn(info.getSyncOnReturn());
				conClient.setUsername(info.getUsername());
				conClient.setRealmName(info.getRealmName());
				conClient.setSysID(info.getSysID());
				conClient.setPassword(info.getPassword());
				conClient.setPrompt(info.getPrompt());
				// The driver takes the timeout as a string; a value of 30 is passed as "30".
				conClient.setTimeout(info.getTimeout() + "");
				// Connecting happens during construction, so a managed connection that exists has
				// already reached the host.
				conClient.connect();
				// Listeners are created only after a successful connect; on failure the
				// constructor throws, so no instance is left with a null list.
				listeners = new ArrayList<ConnectionEventListener>();
        	} catch (Exception e) {
        		log.log(Level.SEVERE,"Managedconnection: failed to get IConnection clazz",e);
        		throw new ResourceException(e);
			}
        }
    }

    // ----------------------------------------------------------------------------------------
    // Implementation of the javax.resource.spi.ManagedConnection interface
    // ----------------------------------------------------------------------------------------

    /**
     * @see javax.resource.spi.ManagedConnection#
     * addConnectionEventListener(javax.resource.spi.ConnectionEventListener)
     */
    public void addConnectionEventListener(ConnectionEventListener listener) {
        listeners.add(listener);
    }

    /**
     * @see javax.resource.spi.ManagedConnection#associateConnection(Object)
     */
    public void associateConnection(Object o) throws ResourceException {
    	log.fine("\n---->Calling the Association ");
        EisConnection handle = (EisConnection) o;
        // Reassociation only happens when the handle belongs to another managed connection; a
        // handle already owned here is left unchanged.
        if (this != handle.getManagedConnection()) {
        	// A closed event is sent only if the incoming handle is the same object as this
        	// connection's current handle.
        	this.close(handle);
        	connection = handle;
        	// The previous owner lets go of the handle; the next line moves it to this instance.
        	connection.getManagedConnection().connection = null;
			connection.setManagedConnection(this);
        }
    }

    /**
     * clean up
     * 
     * @throws ResourceException An error occured during cleanup.
     */
    public void cleanup() throws ResourceException {
        // Cleanup keeps the driver connected and keeps the listeners, so the managed connection
        // can be given out again.
        connection = null;
        tx = null;
        xa = null;
    }

    /**
     * Destroy - destroys the mc and sets internals to null, so no more connection can be used.
     * It is not possible to reconnect a closed one. Use new instance.  
     * 
     * @throws ResourceException An error occured during destruction.
     */
    public void destroy() throws ResourceException {
    	if(conClient!=null){
    		// After destroy, both execute methods throw because the driver is null; a new instance
    		// is needed to reconnect.
    		conClient.disconnect();
    		conClient = null;
    	}
        connection = null;
        tx = null;
        xa = null;
        if(listeners!=null)
        	listeners.clear();
    }

    /**
     * @see javax.resource.spi.ManagedConnection#
     *      getConnection(javax.security.auth.Subject,
     *      javax.resource.spi.ConnectionRequestInfo)
     */
    public Object getConnection(Subject s, ConnectionRequestInfo ri) 
    		throws ResourceException {
    	log.info("getConnection(Subject subject, ConnectionRequestInfo cri)");
        // A single handle is shared by all callers until cleanup or destroy clears it; the subject
        // and request info are ignored.
        if (connection == null) {
        	connection = new EisConnection(this);
        }
        return connection;
    }

	public EisConnection getConnection() {
		return connection;
	}

	public void setConnection(EisConnection connection) {
		this.connection = connection;
	}
	
    /**
     * @see javax.resource.spi.ManagedConnection#getLocalTransaction()
     */
    public LocalTransaction getLocalTransaction() throws ResourceException {
    	log.info("\n---->Getting Local Transaction");
        // Each call replaces the stored transaction, so setRollbackTx only reaches the most recent
        // one.
        tx = new EisLocalTransaction(this);
        return tx;
    }

    /**
     * Gets the PrintWriter used for logging error and debugging information.
     * 
     * @return The PrintWriter used for logging information.
     * @throws ResourceException An error getting the log writer.
     */
    public PrintWriter getLogWriter() throws ResourceException {
        return null;
    }

    /**
     * @see javax.resource.spi.ManagedConnection#getMetaData()
     */
    public ManagedConnectionMetaData getMetaData() throws ResourceException {
        return null;
    }

    /**
     * @see javax.resource.spi.ManagedConnection#getXAResource()
     */
    public XAResource getXAResource() throws ResourceException {
    	log.info("\n---->Getting XA Transaction");
    	// Each call replaces the stored XA resource, so only the latest one receives rollback
    	// statements.
    	xa = new EisXAResource(this); 
        return xa;
    }

    /**
     * @see javax.resource.spi.ManagedConnection#removeConnectionEventListener(
     *      javax.resource.spi.ConnectionEventListener)
     */
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sets the PrintWriter used for logging error and debugging information.
     * 
     * @throws ResourceException An error setting the log writer.
     */
    public void setLogWriter(PrintWriter out) throws ResourceException {
    }

    // ----------------------------------------------------------------------------------------
    // Implementation of internal methods.
    // ----------------------------------------------------------------------------------------
    /**
     * Compares the EisRequestInfo with this connection's host, port, sysID, user and password.
     * @see javax.resource.spi.ManagedConnection#match(
     *         javax.security.auth.Subject,
     *         javax.resource.spi.ConnectionRequestInfo)
     */
    public boolean match(Subject subject, ConnectionRequestInfo info) {
    	// Throws ClassCastException if the request info is not an EisRequestInfo.
    	EisRequestInfo reqInfo = (EisRequestInfo) info;
        log.info(
				"Matching connection: host=" +
				this.info.getHostname() +
				":" +
				this.info.getPort() +
				" sysID=" +
				this.info.getSysID() +
				" user=" +
				this.info.getUsername() +
				"  against  host=" +
				reqInfo.getHostname() +
				":" +
				reqInfo.getPort() +
				" sysID=" +
				reqInfo.getSysID() +
				" user=" +
				reqInfo.getUsername());
        // The realm and driver are not compared, so requests that differ only in those still
        // match.
        return Objects.equals(this.info.getHostname(), reqInfo.getHostname())
				&& this.info.getPort() == reqInfo.getPort()
				&& Objects.equals(this.info.getSysID(), reqInfo.getSysID())
				&& Objects.equals(this.info.getUsername(), reqInfo.getUsername())
				&& Objects.equals(this.info.getPassword(), reqInfo.getPassword());
	}


	/**
     * Executes the TRANSACTION/PROGRAM/COMMAREA of the input record and returns
     * a record holding the RETURN_COMMAREA.
     */
     public Record execute(Record aIn) 
                            throws ResourceException {
		log.info("Record execute(Record input)");
		if (conClient == null) {
            throw new ResourceException("ManagedConnection was destroyed.");
        }
        try {
        	// load the input
        	MappedRecord mRecIn = (MappedRecord) aIn;
    		String transaction = (String) mRecIn.get("TRANSACTION");
    		String program = (String) mRecIn.get("PROGRAM");
			// The record must be a MappedRecord, and COMMAREA must be a byte array if it is
			// present.
			byte in[] = (byte[]) mRecIn.get("COMMAREA");
			// no COMMAREA: fall back to the record name
    		if (in==null)
    			in = aIn.getRecordName().toString().getBytes();
    		byte[] outArr = conClient.execute(transaction, program, in);
    		// store the output
			EisMappedRecord outRecord = new EisMappedRecord();
			// A null host result is logged as 0 bytes, but null is still stored as
			// RETURN_COMMAREA.
			int outLen = (outArr==null) ? 0 : outArr.length; 
    		log.info("Host returned " + outLen + " bytes.");
			outRecord.put("RETURN_COMMAREA", outArr);
			// The output record is named after the program, or after the transaction when no
			// program was given.
			outRecord.setRecordName((program!=null) ? program : transaction);
			return outRecord;
		} catch (ConnectionException e) {
			throw new ResourceException(e);
		}
     }


     /**
      * Not implemented.
      */
     public void put(String aRand1, String aRand2) 
                             throws ConnectionException {
         
     }

     /**
      * Not implemented.
      */
     public void get(String aCol, String aRow) 
                             throws ConnectionException {
         
     }

     /**
      * Runs a command and retrieves the results.
      */
     public String execute(String command) throws ConnectionException {
         // Unlike the record version, this method does not check for a destroyed connection; after
         // destroy, conClient is null and this throws NullPointerException.
         byte[] bytes = conClient.execute(command);
         // The reply is decoded with the driver's CA_CODE_PG charset, not the platform default.
         return new String(bytes, Charset.forName(IConnectionDriver.CA_CODE_PG));
     }


	// -------------------------------------------------------
	// EIS Methods
	// -------------------------------------------------------
	public String getTransId() {
		return info.getTransId();
	}
	
	public IConnectionDriver getDriver() {
		return conClient;
	}
	
	public byte[] execute(String aTran, String aProgram, byte[] in) throws ResourceException {
		if (conClient == null) {
            throw new ResourceException("ManagedConnection was destroyed.");
        }
        try {
			return conClient.execute(aTran, aProgram, in);
		} catch (ConnectionException e) {
			throw new ResourceException(e);
		}
	}

    /**
     * adds a rollback statement to the current XA and local transaction
     * 
     * @param statement Command to revert the successful execution
     */
	public void setRollbackTx(String statement) {
		// Registers the statement with both the XA resource and the local transaction, whichever
		// have been created.
		if(xa!=null){
			xa.addRollback(statement);
		}
		if(tx!=null){
			tx.addRollback(statement);
		}
	}
	
	
	/**
     * Not implemented yet.
     * 
     * @param aData The data to be send.
     * @return always null
     * @throws ConnectionException
     */
     public String send(String aData) throws ConnectionException {
         return null;
     }

     /**
      * Not implemented yet.
      * 
      * @return always null
      * @throws ConnectionException The problem reading data.
      */
     public String receive() throws ConnectionException {
         return null;
     }


    /**
     * Use to close the Connection to the EIS.
     */
     public void close(EisConnection connection) {
         // A close event is sent only for the handle this managed connection currently holds;
         // other handles are ignored.
         if (this.connection == connection) {
             this.sendClosedEvent(connection);
         }
     }

     /**
      * Sends the event of the proper type to all listeners. 
      */
    private void sendEvent(ConnectionEvent event) {
		// Listeners are called in the order they were added; an exception from one stops the rest
		// from being notified.
		for(ConnectionEventListener listener: listeners){
			// Event IDs not listed below are not delivered to any listener.
			switch(event.getId()){
	             case ConnectionEvent.CONNECTION_CLOSED:
	                 listener.connectionClosed(event);
	                 break;
	             case ConnectionEvent.LOCAL_TRANSACTION_STARTED:
	                 listener.localTransactionStarted(event);
	                 break;
	             case ConnectionEvent.LOCAL_TRANSACTION_COMMITTED:
	                 listener.localTransactionCommitted(event);
	                 break;
	             case ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK:
	                 listener.localTransactionRolledback(event);
	                 break;
	             case ConnectionEvent.CONNECTION_ERROR_OCCURRED:
	                 listener.connectionErrorOccurred(event);
	                 break;
			}
		}
    }
    
    /**
     * Sends the event of the proper type to all listeners. 
     */
    private void sendEvent(int eventType, Object handle) {
        ConnectionEvent event = new ConnectionEvent(this, eventType);
        if (handle != null) {
            event.setConnectionHandle(handle);
        }
        this.sendEvent(event);
    }

     
    /**
     * send the closed connection event to all the listeners to this connection
     * @param connection The connection disconnected.
     */
    public void sendClosedEvent(EisConnection connection) {
        this.sendEvent(ConnectionEvent.CONNECTION_CLOSED, connection);
    }

    /**
     * Sends the error connection event to all the listeners to this connection.
     * @param connection The connection error occured on.
     * @param error The exception which occured on the connection.
     */
    public void sendErrorEvent(EisConnection connection, Exception error) {
        ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_ERROR_OCCURRED, error);
        event.setConnectionHandle(connection);
        this.sendEvent(event);
    }

    /**
     * Sends the transaction commit event to all the listeners to this connection.
     * @param connection The connection which had a transaction commited.
     */
    public void sendTxCommittedEvent(EisConnection connection) {
        this.sendEvent(ConnectionEvent.LOCAL_TRANSACTION_COMMITTED, connection);
    }

    /**
     * Sends the transaction rolled back event to all the listeners to this connection.
     * @param connection The connection which had a transaction rolled back.
     */
    public void sendTxRolledbackEvent(EisConnection connection) {
        this.sendEvent(ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK, connection);
    }

    /**
     * Sends the transaction started event to all the listeners to this connection.
     * @param connection The connection that has started a transaction.
     */
    public void sendTxStartedEvent(EisConnection connection) {
        this.sendEvent(ConnectionEvent.LOCAL_TRANSACTION_STARTED, connection);
    }
}
