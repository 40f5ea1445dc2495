package com.welbenex.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One initiator as the GUI lists it: its id on its node, the class it serves, its state
 * (PENDING while it waits for a job, RUNNING while it runs one, STOPPED) and the job it runs.
 */
public class Initiator {

    /**
     * The id is unique only together with nodeId.
     */
    @JsonProperty("initiatorId")
    private int initiatorId;

    @JsonProperty("className")
    private String className;

    @JsonProperty("state")
    private String state;

    /**
     * currentJobId is an Integer, so it can be null, and a null is sent as null rather than 0.
     */
    @JsonProperty("currentJobId")
    private Integer currentJobId;

    @JsonProperty("nodeId")
    private String nodeId;

    public int getInitiatorId() {
        return initiatorId;
    }

    public void setInitiatorId(int initiatorId) {
        this.initiatorId = initiatorId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCurrentJobId(Integer currentJobId) {
        this.currentJobId = currentJobId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }
}
