/*
 * Holds one console message: its id, its text, the node it came from and its creation time, all
 * set by the constructor and left public.
 */
package com.welbenex.persistence.dto;

import java.util.Date;

/**
 * One stored console log message.
 */
public class ConsoleMessageDTO {

	public long id;

	public String message;

	public String nodeId;

	public Date createdAt;

	public ConsoleMessageDTO(long id, String message, String nodeId, Date createdAt) {
		this.id = id;
		this.message = message;
		this.nodeId = nodeId;
		this.createdAt = createdAt;
	}
}
