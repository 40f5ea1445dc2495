/*
 * Declares spool-file creation from an InputStream with listing attributes, returning an int, and
 * a path lookup by job name, queue type and message class.
 */
package com.welbenex.api.services;

import com.welbenex.jcl.QueueCard;

import java.io.InputStream;
import java.sql.SQLException;

public interface SpoolService {

    /**
     * Message texts available to every implementation and caller through the interface type.
     */
    public static final String ISSUE_WITH_DISPATCH_PROCESS_MESSAGE = "Issue with starting the dispatch process";
    public static final String ISSUE_WITH_DISPATCHED_PROGRAM_MESSAGE = "Error in the dispatched program";

    int createSpoolFile(InputStream stream, String user, String destination, 
        String lstclass, String lstfno, String lstdisp, String lstjobName) throws IllegalArgumentException;

    String findSpoolFilePath(String jobName, QueueCard.QueueType queueType, String msgClass) throws IllegalArgumentException, SQLException;

}
