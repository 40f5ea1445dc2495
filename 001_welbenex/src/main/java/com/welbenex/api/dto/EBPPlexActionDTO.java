/*
 * A job or node action message. All fields except the public mutable id are fixed at construction,
 * and boolean helpers test which action the message holds.
 */
package com.welbenex.api.dto;

/**
 * 
 * 
 * This class define the different EBPPlex actions
 */
public class EBPPlexActionDTO {

	// ID
	public long id;

	public enum Action {
		START, HOLD, PURGE, RESTART, CANCEL, RESUBMIT, CHECKPOINT, SHUTDOWN_NODE, CHANGE_NODEID
	}

	public final Long jobId;

	public final Action action;
	
	public final String nodeId;

	public final String newNodeId;

	/**
	 * Leaves newNodeId null; the four-argument form below sets it. Neither constructor assigns id,
	 * so it stays 0 until it is set directly.
	 */
	public EBPPlexActionDTO(Long jobId, Action action, String nodeId) {
		this.jobId = jobId;
		this.action = action;
		this.nodeId = nodeId;
		this.newNodeId = null;
	}
	
	public EBPPlexActionDTO(Long jobId, Action action, String nodeId, String newNodeId) {
		this.jobId = jobId;
		this.action = action;
		this.nodeId = nodeId;
		this.newNodeId = newNodeId;
	}

	/**
	 * Each helper compares the enum by identity, so a null action makes all of them return false.
	 */
	public boolean isActionHoldJob() {
		return Action.HOLD == this.action;
	}

	public boolean isActionPurgeJob() {
		return Action.PURGE == this.action;
	}

	public boolean isActionRestartJob() {
		return Action.RESTART == this.action;
	}

	public boolean isActionCancelJob() {
		return Action.CANCEL == this.action;
	}

	public boolean isActionResubmitJob() {
		return Action.RESUBMIT == this.action;
	}
	
	public boolean isActionCheckpointJob() {
		return Action.CHECKPOINT == this.action;
	}

	public boolean isActionShutdownNode() {
		return Action.SHUTDOWN_NODE == this.action;
	}
	
	public boolean isActionChangeNodeId() {
		return Action.CHANGE_NODEID == this.action;
	}	
}
