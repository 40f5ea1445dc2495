package com.welbenex.api.dto;

/**
 * Enum to manage the different type of chrono
 * H = Hour
 * D = Day
 * M = Month
 *
 */
public enum ChronoUnits {
	/**
	 * The single-letter constant names are the serialized form.
	 */
	H, D, M
}
