package com.welbenex.api.dto.files;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The new records of a file, written in the record format of its DCB.
 */
public class SaveFileRecordsDTO {

    @JsonProperty("path")
    private String path;

    /**
     * One record per element; under a fixed record format each is padded with spaces or cut to the
     * record length.
     */
    @JsonProperty("records")
    private List<String> records;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<String> getRecords() {
        return records;
    }

    public void setRecords(List<String> records) {
        this.records = records;
    }
}
