/*
 * Holds one name and value pair, tied to a job input row by refJobInputId. All four fields are set
 * once by the constructor, and there are no setters.
 */
package com.welbenex.persistence.dto;

/**
 * One name/value property of a job input.
 */
public class JobPropertyDTO {

	private long id;

	private long refJobInputId;

	private String propName;

	private String propValue;

	public JobPropertyDTO(long id, long refJobInputId, String propName, String propValue) {
		this.id = id;
		this.refJobInputId = refJobInputId;
		this.propName = propName;
		this.propValue = propValue;
	}

	public long getRefJobInputId() {
		return refJobInputId;
	}

	public String getPropName() {
		return propName;
	}

	public String getPropValue() {
		return propValue;
	}
}
