/*
 * Stand-in for the maker's licensing component, which cannot be had. It holds no licence format,
 * key or file: every licence is refused.
 */
package com.welbenex.ecc;

public class HCILicensing {

	/** Returns the message refusing the product; count and flag do not change it. */
	public static String LicenseCheck(String product, int count, boolean flag) {
		return "No valid licence for " + product;
	}
}
