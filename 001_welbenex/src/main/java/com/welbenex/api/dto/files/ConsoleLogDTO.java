package com.welbenex.api.dto.files;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A console log message as the GUI shows it; the time is already formatted.
 */
public class ConsoleLogDTO {

    /**
     * There are setters only. The annotated field names are what the GUI reads.
     */
    @JsonProperty("id")
    private long id;

    @JsonProperty("message")
    private String message;

    @JsonProperty("nodeId")
    private String nodeId;

    /**
     * createdAt is sent as the string set here, so any formatting happens before it reaches this
     * object.
     */
    @JsonProperty("createdAt")
    private String createdAt;

    public void setId(long id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
