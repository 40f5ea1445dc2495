/*
 * Holds one queued job: its identity, class and type, owner, status, priority, file name and step.
 * It also keeps its submit, start and completion timestamps. The constructor sets every field
 * except persistID, which stays 0 until the caller assigns the row id.
 */
package com.welbenex.persistence.dto;

import java.util.Date;

/**
 * A queued job as stored in the job input table; persistID is the row id.
 */
public class JobInputDTO {

	/**
	 * Separate from jobQId, the job's own number passed to the constructor.
	 */
	public long persistID;

	public int jobQId;

	public String jobQName;

	public String jobQClass;

	public String jobQType;

	public String jobQMsgClass;

	/**
	 * Integer and nullable, unlike jobPriority, which is a primitive int and always has a value.
	 */
	public Integer jobQTime;

	public String jobQDataset;

	public String status;

	public boolean isSpoolFileJob;

	public String jobDisposition;

	/**
	 * Integer, so null is a possible value that callers must check before unboxing.
	 */
	public Integer jobDebugPort;

	public String jobOwnerUser;

	/**
	 * All groups are held in one string; nothing here splits or checks it.
	 */
	public String jobOwnerGroups;

	public Date jobQSubmitTimestamp;

	public Date jobQInitiatedTimestamp;

	public Date jobQCompletedTimestamp;

	public String jobQLastMessage;

	// kept in the table's resources column
	public String currentJobStep;

	public String jobFileName;

	public int jobPriority;

	/**
	 * Set by the constructor like the other fields, and may be null.
	 */
	public String nodeID;

	public JobInputDTO(int jobQId, String jobQName, String jobQClass, String jobQType, String jobQMsgClass,
			Integer jobQTime, String jobQDataset, String status, boolean isSpoolFileJob, String jobDisposition,
			Integer jobDebugPort, String jobOwnerUser, String jobOwnerGroups, Date jobQSubmitTimestamp,
			Date jobQInitiatedTimestamp, Date jobQCompletedTimestamp, String jobQLastMessage, String currentJobStep,
			String jobFileName, int jobPriority, String nodeID) {
		this.jobQId = jobQId;
		this.jobQName = jobQName;
		this.jobQClass = jobQClass;
		this.jobQType = jobQType;
		this.jobQMsgClass = jobQMsgClass;
		this.jobQTime = jobQTime;
		this.jobQDataset = jobQDataset;
		this.status = status;
		this.isSpoolFileJob = isSpoolFileJob;
		this.jobDisposition = jobDisposition;
		this.jobDebugPort = jobDebugPort;
		this.jobOwnerUser = jobOwnerUser;
		this.jobOwnerGroups = jobOwnerGroups;
		this.jobQSubmitTimestamp = jobQSubmitTimestamp;
		this.jobQInitiatedTimestamp = jobQInitiatedTimestamp;
		this.jobQCompletedTimestamp = jobQCompletedTimestamp;
		this.jobQLastMessage = jobQLastMessage;
		this.currentJobStep = currentJobStep;
		this.jobFileName = jobFileName;
		this.jobPriority = jobPriority;
		this.nodeID = nodeID;
	}
}
