package com.welbenex.api.dto.files;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The backup files (their names in the backup folder) to delete.
 */
public class DeleteBackupFilesDTO {

    /**
     * The list is held as given, not copied.
     */
    @JsonProperty("backupFiles")
    private List<String> backupFiles;

    public List<String> getBackupFiles() {
        return backupFiles;
    }

    public void setBackupFiles(List<String> backupFiles) {
        this.backupFiles = backupFiles;
    }
}
