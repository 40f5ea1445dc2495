/*
 * Carries a whole-file save read from JSON, a path and its new text. FileServiceImpl.save confines
 * the path to the "filedirs" folders, backs the old file up, then writes content in the job
 * charset.
 */
package com.welbenex.api.dto.files;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The new content of a file, written as a whole.
 */
public class SaveFileDTO {

    @JsonProperty("path")
    private String path;

    @JsonProperty("content")
    private String content;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
