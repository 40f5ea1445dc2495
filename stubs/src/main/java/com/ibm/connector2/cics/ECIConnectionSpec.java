/*
 * Stand-in for IBM's CICS ECI connection spec (com.ibm.connector2.cics is not served).
 * Carries only the user name and password that EisConnectionFactory reads.
 */
package com.ibm.connector2.cics;

import javax.resource.cci.ConnectionSpec;

public class ECIConnectionSpec implements ConnectionSpec {
	private final String userName;
	private final String password;

	public ECIConnectionSpec(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
