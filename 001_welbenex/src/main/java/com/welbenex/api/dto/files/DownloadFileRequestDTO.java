package com.welbenex.api.dto.files;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The file whose records are downloaded or counted.
 */
public class DownloadFileRequestDTO {

    /**
     * The same path field serves both the download and the record count.
     */
    @JsonProperty("path")
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
