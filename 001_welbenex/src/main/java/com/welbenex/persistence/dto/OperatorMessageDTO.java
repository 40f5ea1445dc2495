/*
 * Holds one operator message for a job, together with the operator's response, both timestamps,
 * the descriptor and routing codes and the reply flag. The constructor sets every field but
 * generatedID. The service's storeOperatorMessage returns a long without writing it back here, so
 * the caller assigns it if needed. Fields are public with a getter for each, and there are no
 * setters.
 */
package com.welbenex.persistence.dto;

import java.util.Date;

/**
 * An operator message and its reply as stored in the operator message table.
 */
public class OperatorMessageDTO {

	public long generatedID;

	public int jobId;

	public String messageContent;

	public String operatorResponse;

	public Date messageTimestamp;

	public Date responseTimestamp;

	public String descriptorCode;

	public String routingCode;

	/**
	 * Boolean, so it may be null as well as true or false; callers unboxing it must check first.
	 */
	public Boolean shouldReply;

	public OperatorMessageDTO(int jobId, String messageContent, String operatorResponse, Date messageTimestamp,
			Date responseTimestamp, String descriptorCode, String routingCode, Boolean shouldReply) {
		this.jobId = jobId;
		this.messageContent = messageContent;
		this.operatorResponse = operatorResponse;
		this.messageTimestamp = messageTimestamp;
		this.responseTimestamp = responseTimestamp;
		this.descriptorCode = descriptorCode;
		this.routingCode = routingCode;
		this.shouldReply = shouldReply;
	}

	public long getGeneratedID() {
		return generatedID;
	}

	public int getJobId() {
		return jobId;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getOperatorResponse() {
		return operatorResponse;
	}

	public Date getMessageTimestamp() {
		return messageTimestamp;
	}

	public Date getResponseTimestamp() {
		return responseTimestamp;
	}

	public String getDescriptorCode() {
		return descriptorCode;
	}

	public String getRoutingCode() {
		return routingCode;
	}

	public Boolean getShouldReply() {
		return shouldReply;
	}
}
