/*
 * Describes one requested action on a job; the constructor fixes the job id, action and node id,
 * id stays public and writable after construction, and the isAction helpers report which action
 * was asked for.
 */
package com.welbenex.api.dto;

public class JobActionDTO {
	public long id;
	public final long jobId;
	public final Action action;
	public final String nodeId;
	public enum Action {START, HOLD, PURGE, RESTART, CANCEL, RESUBMIT, CHECKPOINT};
	
	
	public JobActionDTO(long jobId, Action action, String nodeId) {
		super();
		this.jobId = jobId;
		this.action = action;
		this.nodeId = nodeId;
	}

	/**
	 * Compares by enum identity, so a null action makes every helper return false.
	 */
	public boolean isActionHold() {
		return Action.HOLD == action;
	}

	public boolean isActionPurge() {
		return Action.PURGE == action;
	}

	public boolean isActionRestart() {
		return Action.RESTART == action;
	}
	
	public boolean isActionCancel() {
		return Action.CANCEL == action;
	}
	
	public boolean isActionResubmit() { return Action.RESUBMIT == action; }

	public boolean isActionCheckpoint() { return Action.CHECKPOINT == action; }
}
