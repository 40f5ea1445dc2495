/*
 * Carries one operator message and the reply to it to the GUI as JSON. It has only setters, and
 * Jackson writes each private field under its JsonProperty name. The timestamps arrive as text
 * that the caller has already formatted.
 */
package com.welbenex.api.dto.files;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An operator message and its reply as the GUI shows them; timestamps are already formatted.
 */
public class OperatorMessageResponseDTO {

    /**
     * Primitive, so an id that is never set reads as 0 rather than null.
     */
    @JsonProperty("operatorMessageId")
    private long operatorMessageId;

    @JsonProperty("jobId")
    private int jobId;

    @JsonProperty("messageContent")
    private String messageContent;

    /**
     * The operator response and its timestamp stay null until their setters run.
     */
    @JsonProperty("operatorResponse")
    private String operatorResponse;

    @JsonProperty("messageTimestamp")
    private String messageTimestamp;

    @JsonProperty("responseTimestamp")
    private String responseTimestamp;

    @JsonProperty("descriptorCode")
    private String descriptorCode;

    @JsonProperty("routingCode")
    private String routingCode;

    /**
     * A boxed Boolean, so besides true and false it can be null when never set, which keeps "not
     * given" apart from false.
     */
    @JsonProperty("shouldReply")
    private Boolean shouldReply;

    public void setOperatorMessageId(long operatorMessageId) {
        this.operatorMessageId = operatorMessageId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setOperatorResponse(String operatorResponse) {
        this.operatorResponse = operatorResponse;
    }

    public void setMessageTimestamp(String messageTimestamp) {
        this.messageTimestamp = messageTimestamp;
    }

    public void setResponseTimestamp(String responseTimestamp) {
        this.responseTimestamp = responseTimestamp;
    }

    public void setDescriptorCode(String descriptorCode) {
        this.descriptorCode = descriptorCode;
    }

    public void setRoutingCode(String routingCode) {
        this.routingCode = routingCode;
    }

    public void setShouldReply(Boolean shouldReply) {
        this.shouldReply = shouldReply;
    }
}
