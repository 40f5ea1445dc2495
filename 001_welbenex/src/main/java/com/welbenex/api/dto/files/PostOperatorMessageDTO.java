/*
 * Holds an operator message posted to the console. Jackson fills the private fields by their
 * JsonProperty names, and other code reads them through the getters, since the class has no
 * setters.
 */
package com.welbenex.api.dto.files;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A new operator message as posted to the console.
 */
public class PostOperatorMessageDTO {

    @JsonProperty("jobId")
    private int jobId;

    @JsonProperty("messageContent")
    private String messageContent;

    @JsonProperty("descriptorCode")
    private String descriptorCode;

    @JsonProperty("routingCode")
    private String routingCode;

    /**
     * Boxed, so a post without shouldReply gives null, not false.
     */
    @JsonProperty("shouldReply")
    private Boolean shouldReply;

    public int getJobId() {
        return jobId;
    }

    public String getMessageContent() {
        return messageContent;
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
