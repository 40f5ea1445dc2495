/*
 * Holds an operator's reply as read from JSON: Jackson fills both private fields by their
 * @JsonProperty names, and the class has getters but no setters.
 */
package com.welbenex.api.dto.files;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The operator's reply to a stored operator message.
 */
public class ReplyOperatorMessageDTO {

    @JsonProperty("operatorMessageId")
    private Integer operatorMessageId;

    @JsonProperty("operatorResponse")
    private String operatorResponse;

    public Integer getOperatorMessageId() {
        return operatorMessageId;
    }

    public String getOperatorResponse() {
        return operatorResponse;
    }
}
