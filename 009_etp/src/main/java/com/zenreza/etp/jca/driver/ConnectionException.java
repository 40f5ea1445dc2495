package com.zenreza.etp.jca.driver;

/**
 * A failed call to the ETP backend, carrying the driver's error text.
 */
public class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectionException(String msg) {
		// The driver's error text becomes getMessage(). No cause is kept.
		super(msg);
	}
}
