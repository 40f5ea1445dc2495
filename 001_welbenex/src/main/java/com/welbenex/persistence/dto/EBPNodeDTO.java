/*
 * Holds one node's id, platform version, last heartbeat, status and last update time. The fields
 * are public and also readable through getters; there are no setters, so writes go to the fields
 * directly.
 */
package com.welbenex.persistence.dto;

import java.util.Date;

/**
 * One EBP plex node as stored in the node table.
 */
public class EBPNodeDTO {

	public String nodeId;

	public String ebpVersion;

	public Date lastHeartbeat;

	public String status;

	public Date lastUpdated;

	public EBPNodeDTO(String nodeId, String ebpVersion, Date lastHeartbeat, String status, Date lastUpdated) {
		this.nodeId = nodeId;
		this.ebpVersion = ebpVersion;
		this.lastHeartbeat = lastHeartbeat;
		this.status = status;
		this.lastUpdated = lastUpdated;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getEbpVersion() {
		return ebpVersion;
	}

	public Date getLastHeartbeat() {
		return lastHeartbeat;
	}

	public String getStatus() {
		return status;
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}
}
