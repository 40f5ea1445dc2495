package com.welbenex.api.dto;

/**
 * Restart of a job from one of its steps.
 */
public class RestartJobDTO {

	/**
	 * jobId is an int, so a missing value reads as 0.
	 */
	public int jobId;

	public String stepName;
}
