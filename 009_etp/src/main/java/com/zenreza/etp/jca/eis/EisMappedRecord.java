/*
 * Provides a map-backed record for requests and replies that also carries a name and a short
 * description. The name and description are plain fields outside the map, so HashMap's equals and
 * hashCode ignore them.
 */
package com.zenreza.etp.jca.eis;

import java.util.HashMap;

import javax.resource.cci.MappedRecord;

/**
 * A named map record; keys are TRANSACTION, PROGRAM, COMMAREA in, RETURN_COMMAREA out.
 */
@SuppressWarnings("rawtypes")
public class EisMappedRecord extends HashMap implements MappedRecord {
	private static final long serialVersionUID = 1L;

	private String recordName;
	private String recordShortDescription;

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String name) {
		recordName = name;
	}

	public String getRecordShortDescription() {
		return recordShortDescription;
	}

	public void setRecordShortDescription(String description) {
		recordShortDescription = description;
	}
}
