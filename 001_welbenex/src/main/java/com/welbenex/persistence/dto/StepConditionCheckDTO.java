package com.welbenex.persistence.dto;

/**
 * The condition check (COND) of a job step as stored in the step condition table.
 */
public class StepConditionCheckDTO {

	public long generatedID;

	public long jobOutputGeneratedID;

	public String stepName;

	public String stepConditionCheck;

	public StepConditionCheckDTO(long jobOutputGeneratedID, String stepName, String stepConditionCheck) {
		this.jobOutputGeneratedID = jobOutputGeneratedID;
		this.stepName = stepName;
		this.stepConditionCheck = stepConditionCheck;
	}
}
