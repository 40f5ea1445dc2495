/*
 * Holds one job's output record: its queue id and name, return code, message class, last message,
 * status, spool flag, last completed step and creation time. The constructor leaves generatedID
 * and jobInputGeneratedID at 0, so the caller sets both after construction.
 */
package com.welbenex.persistence.dto;

import java.util.Date;

/**
 * A job's output as stored in the job output table; jobInputGeneratedID is the parent job input row.
 */
public class JobOutputDTO {

	public long generatedID;

	public long jobInputGeneratedID;

	public int outQId;

	public String outQName;

	/**
	 * A primitive int, so a return code is always present.
	 */
	public int outQReturnCode;

	public String outQMessageClass;

	public String outQLastMessage;

	public String status;

	public boolean isSpoolFile;

	public String outQlastCompletedStep;

	public Date outQCreateTimestamp;

	public JobOutputDTO(int outQId, String outQName, int outQReturnCode, String outQMessageClass,
			String outQLastMessage, String status, boolean isSpoolFile, String outQlastCompletedStep,
			Date outQCreateTimestamp) {
		this.outQId = outQId;
		this.outQName = outQName;
		this.outQReturnCode = outQReturnCode;
		this.outQMessageClass = outQMessageClass;
		this.outQLastMessage = outQLastMessage;
		this.status = status;
		this.isSpoolFile = isSpoolFile;
		this.outQlastCompletedStep = outQlastCompletedStep;
		this.outQCreateTimestamp = outQCreateTimestamp;
	}
}
