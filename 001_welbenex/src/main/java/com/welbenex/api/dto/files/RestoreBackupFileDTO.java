package com.welbenex.api.dto.files;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A backup file (its name in the backup folder) to copy back over the file at path.
 */
public class RestoreBackupFileDTO {

    /**
     * A bare name resolved inside the backup folder; path must lie in one of the folders of the
     * setting "filedirs".
     */
    @JsonProperty("backupFile")
    private String backupFile;

    @JsonProperty("path")
    private String path;

    public String getBackupFile() {
        return backupFile;
    }

    public void setBackupFile(String backupFile) {
        this.backupFile = backupFile;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
