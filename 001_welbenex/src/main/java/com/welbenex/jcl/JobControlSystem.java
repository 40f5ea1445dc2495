/*
 * Declares how a job control system stores and reads per-step DD history for a job input, sets up
 * a step's files while writing to the job log, and prints earlier step history.
 */
package com.welbenex.jcl;

import com.welbenex.api.dto.JobDDHistoryDTO;
import com.welbenex.ebp.JobInput;

import java.io.PrintStream;
import java.util.List;

public interface JobControlSystem {
    void saveJobDDHistory(JobInput jobInput, StepCard jobStep);

    List<JobDDHistoryDTO> getJobDDHistory(JobInput jobInput);

    void fixFilesOfStep(PrintStream jobLog, JobInput jobInput, JobCard parentJob, StepCard jobStep);

    void printPreviousJobStepHistory(PrintStream jobOutput, JobInput jobInput);
}
