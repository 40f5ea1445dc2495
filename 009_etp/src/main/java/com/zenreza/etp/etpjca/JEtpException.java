/*
 * Checked exception the client throws for connect, execute and disconnect failures, with or
 * without a cause.
 */
package com.zenreza.etp.etpjca;

public class JEtpException extends Exception {
	private static final long serialVersionUID = 3355173979818517907L;

	public JEtpException(Exception e) {
		super(e);
	}

	public JEtpException(String msg, Exception e) {
		super(msg, e);
	}

	public JEtpException(String msg) {
		super(msg);
	}
}
