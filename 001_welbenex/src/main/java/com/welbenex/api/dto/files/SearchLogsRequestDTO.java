package com.welbenex.api.dto.files;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A console log search: the days from startDate to endDate (both yyyy-MM-dd, both included), the
 * text and node id to look for (null: any), and the page (first row and row count).
 */
public class SearchLogsRequestDTO {

    /**
     * Both dates go through LocalDate.parse, so a null or a date that isn't yyyy-MM-dd fails
     * before the store is asked.
     */
    @JsonProperty("startDate")
    private String startDate;

    @JsonProperty("endDate")
    private String endDate;

    @JsonProperty("message")
    private String message;

    @JsonProperty("nodeId")
    private String nodeId;

    /**
     * The page bounds and the two filters are passed to the store as they are; fields missing from
     * the request stay null.
     */
    @JsonProperty("start")
    private Integer start;

    @JsonProperty("size")
    private Integer size;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getMessage() {
        return message;
    }

    public String getNodeId() {
        return nodeId;
    }

    public Integer getStart() {
        return start;
    }

    public Integer getSize() {
        return size;
    }
}
