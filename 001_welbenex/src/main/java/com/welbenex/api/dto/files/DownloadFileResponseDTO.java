/*
 * Returns a file's records with the record format and length of its DCB as a JSON reply. All three
 * fields are final and set only in the constructor.
 */
package com.welbenex.api.dto.files;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The records of a file with the record format and length of its DCB.
 */
public class DownloadFileResponseDTO {

    @JsonProperty("records")
    private final List<String> records;

    @JsonProperty("recordFormat")
    private final String recordFormat;

    /**
     * Boxed, so the length can be null and is then written as such under the key lrecl.
     */
    @JsonProperty("lrecl")
    private final Integer lrecl;

    public DownloadFileResponseDTO(List<String> records, String recordFormat, Integer lrecl) {
        this.records = records;
        this.recordFormat = recordFormat;
        this.lrecl = lrecl;
    }

    public List<String> getRecords() {
        return records;
    }

    public String getRecordFormat() {
        return recordFormat;
    }

    public Integer getLrecl() {
        return lrecl;
    }
}
