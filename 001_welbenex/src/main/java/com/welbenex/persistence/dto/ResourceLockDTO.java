/*
 * Holds one dataset lock: the dataset name, the job and node holding it, the intent, a use count
 * and a term. All of these are set by the constructor.
 */
package com.welbenex.persistence.dto;

/**
 * A dataset lock held by a job on a node.
 */
public class ResourceLockDTO {

	public String resourceDSN;

	public int resourceJobID;

	public String nodeID;

	public String resourceIntent;

	public int resourceUseCount;

	public String resourceTerm;

	public ResourceLockDTO(String resourceDSN, int resourceJobID, String nodeID, String resourceIntent,
			int resourceUseCount, String resourceTerm) {
		this.resourceDSN = resourceDSN;
		this.resourceJobID = resourceJobID;
		this.nodeID = nodeID;
		this.resourceIntent = resourceIntent;
		this.resourceUseCount = resourceUseCount;
		this.resourceTerm = resourceTerm;
	}
}
