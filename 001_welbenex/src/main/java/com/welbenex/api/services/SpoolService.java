package com.welbenex.api.services;

import com.welbenex.jcl.QueueCard;

import java.io.InputStream;
import java.sql.SQLException;

public interface SpoolService {

    public static final String ISSUE_WITH_DISPATCH_PROCESS_MESSAGE = "Issue with starting the dispatch process";
    public static final String ISSUE_WITH_DISPATCHED_PROGRAM_MESSAGE = "Error in the dispatched program";

    int createSpoolFile(InputStream stream, String jobName, String jobId, 
        String owner, String ddName, String outputType, String propertyKey) throws IllegalArgumentException;

    String findSpoolFilePath(String jobId, QueueCard.QueueType queueType, String ddName) throws IllegalArgumentException, SQLException;

}
