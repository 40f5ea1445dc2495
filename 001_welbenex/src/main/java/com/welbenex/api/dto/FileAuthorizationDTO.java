package com.welbenex.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What the current user may do with a file: read it, update it, alter (delete, rename) it.
 */
public class FileAuthorizationDTO {

    @JsonProperty("fileName")
    private String fileName = null;

    /**
     * The three booleans default to false, so a permission never set is sent as denied.
     */
    @JsonProperty("canRead")
    private boolean canRead;

    @JsonProperty("canUpdate")
    private boolean canUpdate;

    @JsonProperty("canAlter")
    private boolean canAlter;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    public void setCanAlter(boolean canAlter) {
        this.canAlter = canAlter;
    }
}
