/*
 * Holds the connection settings that a managed connection is created and matched with. Unlike the
 * managed connection factory, it has no defaults: hostname and credentials start null, and port
 * and timeout start at 0. Each value a caller needs must therefore be set explicitly, as the tests
 * set host, port, user and password.
 */
package com.zenreza.etp.jca.eis;

import javax.resource.spi.ConnectionRequestInfo;

/**
 * Connection settings handed from the connection factory to the managed connection.
 */
public class EisRequestInfo implements ConnectionRequestInfo {
	/**
	 * The eleven fields match the managed connection factory's settings one for one.
	 */
	private String hostname;
	private int port;
	private String username;
	private String password;
	private String realmName;
	private String sysID;
	private String driver;
	private String transId;
	private String prompt;
	private int timeout;
	private boolean syncOnReturn;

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
