/*
 * Declares the job operations of the API: listing, counting and reading jobs, fetching files,
 * actions and purges, submission, restart, and resource locks. getJobs, countJobs, getJobById,
 * getFile, getFilePreview and purgeAllJobs declare SQLException. applyAction, restartJob and
 * resubmitJob declare Exception. The rest declare no checked exception and report through return
 * values such as boolean, String or PurgeJobEnum.
 */
package com.welbenex.api.services;

import com.welbenex.api.dto.JobDetails;
import com.welbenex.api.dto.JobInList;
import com.welbenex.api.dto.JobListFilter;
import com.welbenex.api.dto.ResourceLockUIDTO;
import com.welbenex.api.dto.RestartJobDTO;
import com.welbenex.api.enums.PurgeJobEnum;
import com.welbenex.ebp.EBP;
import com.welbenex.ebp.JobInput;
import com.welbenex.ebp.SubmitJobResult;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public interface JobService {

    List<JobInList> getJobs(JobListFilter jobListFilter) throws SQLException;

    Long countJobs(JobListFilter jobListFilter) throws SQLException;

    JobDetails getJobById(int jobId) throws SQLException;

    /**
     * Counterpart to getJobById whose signature declares no checked exception.
     */
    JobDetails getJobByIdSafely(int jobId);

    File getFile(int jobId, String ddName, String fileType) throws SQLException;

    String getFilePreview(int jobId, String ddName, String fileType) throws SQLException;

    boolean updateJob(int jobId, String action, String name, int jesNumber);

    String updateDestination(int jobId, String action, String ddName, String stepName, String destination);

    String applyAction(int jobId, String action, String ddName) throws Exception;

    boolean releaseAllJobsWithName(String name);

    PurgeJobEnum purgeAllJobsWithName(String name);

    void purgeAllJobs() throws SQLException;

    PurgeJobEnum purgeJob(Integer jobId);

    /**
     * There are three submitJob overloads: the first two return a String, and the second also
     * takes an EBP.ParmsDict. The four-argument form, with a job name and return mode, returns a
     * SubmitJobResult.
     */
    String submitJob(List<String> jclLines, String jobNumber);

    String submitJob(List<String> jclLines, String jobNumber, EBP.ParmsDict env);

    SubmitJobResult submitJob(List<String> jclLines, String jobNumber, String jobName, String returnMode);

    void migrateMemoryToDBObjectStore(String uniqueKey);

    void cleanStepAssign();

    String restartJob(RestartJobDTO restartJobDto, String jclMemberName) throws Exception;

    String resubmitJob(JobInput jobInput, String jclPath, Integer jobIdToRestartFrom, String jobName,
    String restartSpec) throws Exception;

    long getJobProcessID(int jobId);

    List<ResourceLockUIDTO> getAllResources();
    
    List<ResourceLockUIDTO> getAllResourcesByJobId(int jobId);
    
    void releaseResource(int jobId, String resourceName);
    
    void releaseAllJobResource(int jobId);
}
