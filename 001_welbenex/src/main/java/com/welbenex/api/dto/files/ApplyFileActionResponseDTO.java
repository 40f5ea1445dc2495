package com.welbenex.api.dto.files;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The number of records a file has after a change, and the name of the backup taken of it
 * before (null when the file was not changed).
 */
public class ApplyFileActionResponseDTO {

    /**
     * The fields are final and set only by the constructor. numberOfRecords is a long, so counts
     * beyond the int range fit.
     */
    @JsonProperty("numberOfRecords")
    private final long numberOfRecords;

    @JsonProperty("backupFile")
    private final String backupFile;

    public ApplyFileActionResponseDTO(long numberOfRecords, String backupFile) {
        this.numberOfRecords = numberOfRecords;
        this.backupFile = backupFile;
    }

    public long getNumberOfRecords() {
        return numberOfRecords;
    }

    public String getBackupFile() {
        return backupFile;
    }
}
