/*
 * Holds one dataset assignment of a job step: its four flags, step, DD, message class and writer
 * names, return code, dataset, form and comment name. The constructor sets all of these public
 * fields. generatedID and jobOutputGeneratedID stay 0 until the caller sets them.
 */
package com.welbenex.persistence.dto;

import java.util.Date;

/**
 * A dataset assignment of a job step as stored in the step assign table.
 */
public class StepAssignDTO {

	public long generatedID;

	public long jobOutputGeneratedID;

	public boolean failure;

	public boolean stepInput;

	public boolean stepAppend;

	public boolean stepClean;

	public String stepName;

	public String stepDDName;

	public String stepMsgClass;

	public String stepWriter;

	/**
	 * Return code as a primitive int, so it always has a value.
	 */
	public int stepRC;

	public String stepDatasetName;

	public String stepForm;

	public String stepCommentName;

	/**
	 * Private, unlike the other fields, and not set by the constructor. It stays null until
	 * setStepStartDate is called; the end date below works the same way.
	 */
	private Date stepStartDate;

	private Date stepEndDate;

	public StepAssignDTO(boolean failure, boolean stepInput, boolean stepAppend, boolean stepClean, String stepName,
			String stepDDName, String stepMsgClass, String stepWriter, int stepRC, String stepDatasetName,
			String stepForm, String stepCommentName) {
		this.failure = failure;
		this.stepInput = stepInput;
		this.stepAppend = stepAppend;
		this.stepClean = stepClean;
		this.stepName = stepName;
		this.stepDDName = stepDDName;
		this.stepMsgClass = stepMsgClass;
		this.stepWriter = stepWriter;
		this.stepRC = stepRC;
		this.stepDatasetName = stepDatasetName;
		this.stepForm = stepForm;
		this.stepCommentName = stepCommentName;
	}

	public Date getStepStartDate() {
		return stepStartDate;
	}

	public void setStepStartDate(Date stepStartDate) {
		this.stepStartDate = stepStartDate;
	}

	public Date getStepEndDate() {
		return stepEndDate;
	}

	public void setStepEndDate(Date stepEndDate) {
		this.stepEndDate = stepEndDate;
	}
}
