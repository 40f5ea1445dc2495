package com.welbenex.persistence.dto;

/**
 * How long a tape dataset is kept: catalogued or permanent (no limit), a retention period in days,
 * or an expiration date.
 */
public enum RetentionType {
	CATLG, PERM, RETPD, EXPDT;

	/**
	 * Reads back the stored constant name, ignoring case; null for null or an unknown name.
	 */
	public static RetentionType fromString(String value) {
		for (RetentionType type : values()) {
			// equalsIgnoreCase is false for a null argument, so a null value falls through to the
			// null return instead of throwing.
			if (type.name().equalsIgnoreCase(value)) {
				return type;
			}
		}
		return null;
	}
}
