package com.welbenex.api.dto.files;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An action on count records of a file from record number record (0 based): COPY and CUT put
 * them in the user's clipboard, CUT and DELETE take them out of the file, PASTE inserts the
 * clipboard's records before record.
 */
public class ApplyFileActionDTO {

    /**
     * Jackson maps the action by enum constant name, so renaming a constant breaks requests that
     * use the old name.
     */
    public enum Action {COPY, CUT, PASTE, DELETE}

    @JsonProperty("path")
    private String path;

    @JsonProperty("action")
    private Action action;

    /**
     * record and count read as 0 when absent. For example, record 2 with count 3 covers records 2,
     * 3 and 4.
     */
    @JsonProperty("record")
    private int record;

    @JsonProperty("count")
    private int count;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
