/*
 * Holds one pool entry: who uses it, its state, the id itself, the job holding it, whether it is
 * available and when it changed.
 */
package com.welbenex.persistence.dto;

import java.util.Date;

/**
 * One entry of the job unique id pool.
 */
public class JobUniqueIdDTO {

	/**
	 * Not set by the constructor; stays 0.
	 */
	public long generatedID;

	public String usedBy;

	public String state;

	public int uniqueId;

	public long currentJobId;

	public Boolean isAvailable;

	public Date updateAt;

	public JobUniqueIdDTO(String usedBy, String state, int uniqueId, long currentJobId, Boolean isAvailable,
			Date updateAt) {
		this.usedBy = usedBy;
		this.state = state;
		this.uniqueId = uniqueId;
		this.currentJobId = currentJobId;
		this.isAvailable = isAvailable;
		this.updateAt = updateAt;
	}
}
