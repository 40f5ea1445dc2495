/*
 * Holds one spool queue card of a job step: type, message class, disposition, destination,
 * priority, and whether it is a default or inherited card. The constructor leaves generatedID,
 * jobOutputGeneratedID and jobId at 0, and the caller sets them.
 */
package com.welbenex.persistence.dto;

/**
 * A spool queue card of a job step as stored in the job queue table.
 */
public class QueueCardDTO {

	public long generatedID;

	/**
	 * Ties the card to its job output row; stays 0 until set.
	 */
	public long jobOutputGeneratedID;

	public int jobId;

	public String stepName;

	public String type;

	public String msgClass;

	public String disposition;

	public String destination;

	public String jnm;

	public String fno;

	public String lst;

	public int priority;

	public boolean isDefaultCard;

	public boolean isInheritedCard;

	public QueueCardDTO(String stepName, String type, String msgClass, String disposition, String destination,
			String jnm, String fno, String lst, int priority, boolean isDefaultCard, boolean isInheritedCard) {
		this.stepName = stepName;
		this.type = type;
		this.msgClass = msgClass;
		this.disposition = disposition;
		this.destination = destination;
		this.jnm = jnm;
		this.fno = fno;
		this.lst = lst;
		this.priority = priority;
		this.isDefaultCard = isDefaultCard;
		this.isInheritedCard = isInheritedCard;
	}
}
