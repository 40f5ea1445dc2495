package com.welbenex.ebp;

/**
 * A submitted job: its id and name, and its status when the submitter returned (at the job's end
 * when it waited for it).
 */
public class SubmitJobResult {

    public int jobId;

    public String jobName;

    /**
     * Stays null until the submitter sets it.
     */
    public String status;
}
