package com.welbenex.jcl;

import com.welbenex.ebp.JobInput;
import com.welbenex.ebp.JobOutput;

/**
 * The base of the interpreters that run a job: the job, its output, the folder it runs in and
 * the process that runs it.
 */
public abstract class JobInterpreter {

    protected final String workingDirectory;
    protected final JobInput jobInput;
    protected final JobOutput jobOutput;
    /**
     * These three start null; the constructor sets only the folder, the job and its output.
     */
    protected ProcessBuilder theProcessBuilder;
    protected Process theProcess;
    protected Integer exitValue;

    public JobInterpreter(String workingdirectory, JobInput jobinput, JobOutput joboutput) {
        this.workingDirectory = workingdirectory;
        this.jobInput = jobinput;
        this.jobOutput = joboutput;
    }
}
