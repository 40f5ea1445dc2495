/*
 * Carries one node to the GUI as JSON. It has only setters, and Jackson writes each private field
 * under its JsonProperty name.
 */
package com.welbenex.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One node of the EBP plex as the GUI lists it; dates are already formatted.
 */
public class NodeDTO {

    @JsonProperty("nodeId")
    private String nodeId;

    @JsonProperty("ebpVersion")
    private String ebpVersion;

    /**
     * The heartbeat and update times are held as strings, so no date type reaches the JSON and any
     * formatting happens before the setter is called.
     */
    @JsonProperty("lastHeartbeat")
    private String lastHeartbeat;

    @JsonProperty("lastUpdated")
    private String lastUpdated;

    @JsonProperty("status")
    private String status;

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setEbpVersion(String ebpVersion) {
        this.ebpVersion = ebpVersion;
    }

    public void setLastHeartbeat(String lastHeartbeat) {
        this.lastHeartbeat = lastHeartbeat;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
