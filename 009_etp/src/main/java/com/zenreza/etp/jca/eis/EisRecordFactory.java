/*
 * Creates the named mapped records that the interaction takes as input; indexed records are
 * refused with NotSupportedException.
 */
package com.zenreza.etp.jca.eis;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;

/**
 * Creates the mapped records (TRANSACTION, PROGRAM, COMMAREA) the interaction executes.
 */
public class EisRecordFactory implements RecordFactory {

	public MappedRecord createMappedRecord(String recordName) throws ResourceException {
		// The record starts empty, and the caller puts the TRANSACTION, PROGRAM and COMMAREA
		// entries in itself.
		EisMappedRecord rec = new EisMappedRecord();
		rec.setRecordName(recordName);
		return rec;
	}

	public IndexedRecord createIndexedRecord(String recordName) throws ResourceException {
		throw new NotSupportedException("Indexed records are not supported");
	}
}
