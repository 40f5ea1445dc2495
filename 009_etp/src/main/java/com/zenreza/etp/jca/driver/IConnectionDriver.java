/*
 * Contract for a back-end connection driver. It covers connection settings through getters and
 * setters, connect and disconnect, and execute overloads taking a transaction or program name with
 * byte or string data and an optional charset, each returning raw reply bytes. It also declares
 * two-phase transaction hooks keyed by Xid.
 */
package com.zenreza.etp.jca.driver;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

public interface IConnectionDriver {
	
	/**
	 * Read once when the interface is initialised, from the etp.rest.caCodePg system property with
	 * ISO-8859-1 as the fallback, so changing the property later does not change this constant.
	 */
	public static final String CA_CODE_PG = System.getProperty("etp.rest.caCodePg",
	        StandardCharsets.ISO_8859_1.name());

	
	public byte[] execute(String transId, String pgmname, byte[] data) throws ConnectionException;

	
	public byte[] execute(String transId) throws ConnectionException;

	public byte[] execute(String transId, byte[] data) throws ConnectionException;

	public byte[] execute(String transId, byte[] data, Charset charset) throws ConnectionException;

	
	public byte[] execute(String transId, String pgmname, String data) throws ConnectionException;

	public byte[] execute(String transId, String pgmname, byte[] data, Charset charset) throws ConnectionException;

	public byte[] execute(String transId, String pgmname, String data, Charset charset) throws ConnectionException;

	
	public byte[] execute(String transId, String pgmname, Charset charset) throws ConnectionException;

	
	public byte[] execute(String transId, String pgmname) throws ConnectionException;

	
	/**
	 * Declared to throw any Exception; JEtpClient catches it and wraps it in a JEtpException.
	 */
	public void connect() throws Exception;


	
	public void disconnect();

	
	/**
	 * These hooks mirror the start, end, prepare, commit, rollback, forget and recover calls of
	 * javax.transaction.xa.XAResource, with the same Xid and flag arguments.
	 */
	public void xaStart(Xid xid, int flags) throws XAException;

	
	public void xaEnd(Xid xid, int flags) throws XAException;

	
	public int xaPrepare(Xid xid) throws XAException;

	
	public void xaCommit(Xid xid, boolean onePhase) throws XAException;

	
	public void xaRollback(Xid xid) throws XAException;


	
	public void xaForget(Xid xid) throws XAException;


	
	public Xid[] xaRecover(int flags) throws XAException;

	
	public String getHostname();

	
	public void setHostname(String hostname);


	
	public String getPassword();

	
	public void setPassword(String password);

	
	public int getPort();

	
	public void setPort(int port);


	
	public boolean getSyncOnReturn();

	
	public void setSyncOnReturn(boolean syncOnReturn);

	public String getPrompt();
	public void setPrompt(String prompt);

	public String getUsername();
	public void setUsername(String username);

	public String getRealmName();
	public void setRealmName(String realmName);

	public String getSysID();
	public void setSysID(String sysID);

	/**
	 * The timeout is kept as a String, not as a number.
	 */
	public String getTimeout();
	public void setTimeout(String timeout);

}
