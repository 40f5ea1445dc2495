/*
 * Holds the adapter's connection settings as bean properties and produces the connection factory
 * and managed connections. createConnectionFactory uses the container's ConnectionManager when one
 * is given, and a DefaultConnectionManager otherwise. Pool matching is delegated to each
 * EisManagedConnection's own match test.
 */
package com.zenreza.etp.jca.eis;

import java.io.PrintWriter;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * Managed connection factory: holds the connection settings (driver class, host, port, user...)
 * and creates the managed connections.
 */
public class EisManagedConnectionFactory implements ManagedConnectionFactory {

	/**
	 * ManagedConnectionFactory is Serializable, hence the version id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These defaults apply until a setter is called; timeout starts at 0 and syncOnReturn at
	 * false.
	 */
	private String hostname = "localhost";
	private int port = 8443;
	private String username;
	private String password;
	private String realmName;
	private String sysID;
	private String driver;
	private String transId;
	private String prompt;
	private int timeout;
	private boolean syncOnReturn;

	/**
	 * @see javax.resource.spi.ManagedConnectionFactory#createConnectionFactory(ConnectionManager)
	 */
	public Object createConnectionFactory(ConnectionManager cxManager) throws ResourceException {
		return new EisConnectionFactory(this, cxManager);
	}

	/**
	 * @see javax.resource.spi.ManagedConnectionFactory#createConnectionFactory()
	 */
	public Object createConnectionFactory() throws ResourceException {
		return new EisConnectionFactory(this, new DefaultConnectionManager());
	}

	/**
	 * The managed connection is built from the subject and request info alone; this factory is not
	 * passed to it.
	 */
	public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo cxRequestInfo)
			throws ResourceException {
		return new EisManagedConnection(subject, cxRequestInfo);
	}

	@SuppressWarnings("rawtypes")
	public ManagedConnection matchManagedConnections(Set connectionSet, Subject subject,
			ConnectionRequestInfo cxRequestInfo) throws ResourceException {
		// Returns the first match in the set's iteration order and skips objects of other types.
		// Null means none fits, for example when the password differs.
		for (Object o : connectionSet) {
			if (o instanceof EisManagedConnection && ((EisManagedConnection) o).match(subject, cxRequestInfo)) {
				return (ManagedConnection) o;
			}
		}
		return null;
	}

	/**
	 * The log writer is ignored, and getLogWriter always returns null.
	 */
	public void setLogWriter(PrintWriter out) throws ResourceException {
	}

	public PrintWriter getLogWriter() throws ResourceException {
		return null;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRealmName() {
		return realmName;
	}

	public void setRealmName(String realmName) {
		this.realmName = realmName;
	}

	public String getSysID() {
		return sysID;
	}

	public void setSysID(String sysID) {
		this.sysID = sysID;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public boolean getSyncOnReturn() {
		return syncOnReturn;
	}

	public void setSyncOnReturn(boolean syncOnReturn) {
		this.syncOnReturn = syncOnReturn;
	}
}
