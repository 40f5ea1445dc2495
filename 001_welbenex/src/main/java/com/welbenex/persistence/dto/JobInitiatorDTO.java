/*
 * Holds one job initiator: its number, class, start and stop times, state and current job. The
 * constructor sets all of these but nodeID, which stays null until assigned.
 */
package com.welbenex.persistence.dto;

import java.util.Date;

/**
 * A job initiator as stored in the initiator table.
 */
public class JobInitiatorDTO {

	public long generatedID;

	public int initiatorId;

	public String initiatorClassName;

	public Date initStartAt;

	public Date initStopAt;

	public String state;

	/**
	 * Integer, so it may be null.
	 */
	public Integer currentJobId;

	public String nodeID;

	public JobInitiatorDTO(int initiatorId, String initiatorClassName, Date initStartAt, Date initStopAt,
			String state, Integer currentJobId, long generatedID) {
		this.initiatorId = initiatorId;
		this.initiatorClassName = initiatorClassName;
		this.initStartAt = initStartAt;
		this.initStopAt = initStopAt;
		this.state = state;
		this.currentJobId = currentJobId;
		this.generatedID = generatedID;
	}
}
