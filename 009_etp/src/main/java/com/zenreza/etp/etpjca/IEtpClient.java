/*
 * Client contract for running a remote transaction or program and exchanging string messages.
 */
package com.zenreza.etp.etpjca;

public interface IEtpClient {
	String send(String aMsg);
	String receive();
	boolean isConnected();
	String execute(String tran, String program, String input) throws JEtpException;
	void disconnect() throws JEtpException;
}
