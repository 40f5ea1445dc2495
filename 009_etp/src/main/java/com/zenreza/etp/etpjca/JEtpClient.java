/*
 * Wraps a REST connection driver as a simple client. The constructor stores the server and
 * credential values and tries to connect at once. execute runs a transaction or program through
 * the driver and decodes the reply bytes to a string. send and receive reuse the transaction and
 * program names from the last execute call. The connected flag and a non-null driver together gate
 * every execute, and disconnect clears both.
 */
package com.zenreza.etp.etpjca;

import com.zenreza.etp.jca.driver.ConnectionException;
import com.zenreza.etp.jca.driver.IConnectionDriver;
import com.zenreza.etp.jca.driver.rest.RestEtpDriver;

import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JEtpClient implements IEtpClient {

	static Logger log = Logger.getLogger(JEtpClient.class.getName());

	/**
	 * System ID handed to the driver on connect, so changing it afterwards only affects a later
	 * connect call.
	 */
	private String sysID = "etp2";
	/**
	 * Last transaction and program passed to execute; send and receive reuse them, so both are
	 * null until execute has been called once.
	 */
	private String transID = null;
	private String programID = null;

	// Server information
	private String hostname = "localhost";
	private int port = 8443; // default REST port
	private String username = null;
	private String password = null;

	/**
	 * Created anew by each connect and set back to null by disconnect.
	 */
	private IConnectionDriver driver = null;
	private boolean connected = false;

	/**
	 * Connection failure does not throw here; the instance stays usable and execute reports that
	 * it is not connected.
	 */
	public JEtpClient(String hostname, int port, String userid, String password) {
		log.info(">>>>>>>>Connecting to: "+hostname+">>>>>>>>>");

		this.hostname = hostname;
		this.port = port;
		this.username = userid;
		this.password = password;

		try {
			this.connect(hostname, userid, password);
			log.info("<<<<<<<Connected to: "+hostname+"<<<<<<<<");
		} catch (JEtpException e) {
			log.warning("could not connect to Host: "+hostname);
		}
	}

	/**
	 * Null arguments keep the values already stored, so connect(null, null, null) reuses the
	 * fields, while port and sysID always come from the fields. Any failure in building or
	 * connecting the driver clears the connected flag, is logged with its cause, and is rethrown
	 * as a JEtpException holding the message.
	 */
	protected void connect(String hostname, String userid, String password) throws JEtpException {

		if (hostname != null) {
			this.hostname = hostname;
		}
		if (userid != null) {
			this.username = userid;
		}
		if (password != null) {
			this.password = password;
		}

		try {
			driver = new RestEtpDriver();
			driver.setHostname(this.hostname);
			driver.setPort(this.port);
			driver.setUsername(this.username);
			driver.setPassword(this.password);
			driver.setSysID(this.sysID);

			driver.connect();
			this.connected = true;
		} catch (Exception e) {
			this.connected = false;
			String message = "Could not connect to: " + this.hostname;
			log.log(Level.SEVERE, message, e);
			throw new JEtpException(message);
		}
	}

	public String execute(String tran, String program, String input) throws JEtpException {

		log.info("--------Start Running Command----------");
		
		byte[] output = null;
		String outputStr =null;
		// Recorded before the connection check, so send and receive pick up these names even when
		// this call throws.
		this.programID = program;
		this.transID = tran;
		

		if (isConnected()) {

			try {
				output = driver.execute(tran, program, input);
				// A null reply is treated as an empty one, so a successful call yields an empty
				// string rather than null.
				if (output == null) {
					output = new byte[0];
				}
				// Decoded with the charset named by IConnectionDriver.CA_CODE_PG, which is
				// ISO-8859-1 unless the etp.rest.caCodePg system property names another.
				outputStr = new String(output, Charset.forName(IConnectionDriver.CA_CODE_PG));
				// The log names the transaction when one was given, and the program otherwise.
				if (tran != null)
					log.info("ETP transaction " + tran + " returned " + output.length + " bytes.");
				else
					log.info("ETP program " + program + " returned " + output.length + " bytes.");
					log.info("--------END OF Command----------");

			} catch (ConnectionException e) {
				String message = "Could not remotely execute: " + e;
				log.log(Level.SEVERE, message, e);
				throw new JEtpException(message, e);
			}
			
		} else {
			throw new JEtpException("JEtpClient is not connected");
		}
		
		return outputStr;
					

	}

	public void disconnect() throws JEtpException {
		
		try {
			if (driver != null) {
				driver.disconnect();
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "Could not disconnect", e);
			throw new JEtpException("Could not disconnect", e);
		} finally {
			driver = null;
			connected = false;
		}
	}

	public boolean isConnected() {
		// Both checks matter: connected is true only after a successful connect, and disconnect
		// nulls the driver.
		return connected && (driver != null);
	}
	
	/**
	 * Returns null on any failure, since the JEtpException from execute is logged here instead of
	 * being thrown; a successful call never returns null.
	 */
	public String send(String aMsg) {
		
		String rc = null;
		
		try {
			rc = execute(transID, programID, aMsg);
		}
		catch (JEtpException e) {
			log.log(Level.SEVERE, "send() error: ", e);
		}
		return rc;
	}

	/**
	 * Behaves like send with an empty input string, against the last transaction and program.
	 */
	public String receive() {
		String rc = null;
		
		try {
			rc = execute(transID, programID, "");
		}
		catch (JEtpException e) {
			log.log(Level.SEVERE, "receive() error: ", e);
		}
		return rc;
	}
	
	// Getters and setters

	public String getHostname() {
		return hostname;
	}

	/**
	 * These setters only change fields on this object; a driver that already exists keeps the
	 * values it was given at connect.
	 */
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public String getSysID() {
		return sysID;
	}

	public void setSysID(String sysID) {
		this.sysID = sysID;
	}

}
