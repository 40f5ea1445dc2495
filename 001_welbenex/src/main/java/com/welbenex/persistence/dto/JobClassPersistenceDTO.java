/*
 * Holds one job class with its CPU, memory, network, file and wall time limits, its partition and
 * its creation time. The limits are Integer and may be null.
 */
package com.welbenex.persistence.dto;

import java.util.Date;

/**
 * A job class as stored in the job class table.
 */
public class JobClassPersistenceDTO {

	/**
	 * Not set by the constructor, so it stays 0 until the caller assigns it.
	 */
	public long generatedID;

	public String jobClass;

	public String jobType;

	public Integer jobMaxCPUTime;

	public Integer jobMaxMemorySize;

	public Integer jobMaxNetworkSize;

	public Integer jobMaxFileSize;

	public Integer jobMaxWallTime;

	public String partitionname;

	public Date jobCreate;

	/**
	 * Also left null by the constructor; set it separately when the node is known.
	 */
	public String nodeID;

	public JobClassPersistenceDTO(String jobClass, String jobType, Integer jobMaxCPUTime, Integer jobMaxMemorySize,
			Integer jobMaxNetworkSize, Integer jobMaxFileSize, Integer jobMaxWallTime, String partitionname,
			Date jobCreate) {
		this.jobClass = jobClass;
		this.jobType = jobType;
		this.jobMaxCPUTime = jobMaxCPUTime;
		this.jobMaxMemorySize = jobMaxMemorySize;
		this.jobMaxNetworkSize = jobMaxNetworkSize;
		this.jobMaxFileSize = jobMaxFileSize;
		this.jobMaxWallTime = jobMaxWallTime;
		this.partitionname = partitionname;
		this.jobCreate = jobCreate;
	}
}
