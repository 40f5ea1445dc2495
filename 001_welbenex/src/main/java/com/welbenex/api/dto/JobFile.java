/*
 * Holds a job file's name, absolutePath and jclLib as a Jackson-bound bean, built either empty and
 * filled through setters or in one step with the three-argument constructor.
 */
package com.welbenex.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotNull;

public class JobFile {

    @JsonProperty("name")
    private String name = null;

    @JsonProperty("absolutePath")
    private String absolutePath = null;

    @JsonProperty("jclLib")
    private String jclLib = null;

    public JobFile() {

    }

    public JobFile(String name, String absolutePath, String jclLib) {
        this.name = name;
        this.absolutePath = absolutePath;
        this.jclLib = jclLib;
    }

    @JsonProperty("name")
    public @NotNull String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("absolutePath")
    public @NotNull String getAbsolutePath() {
        return this.absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    @JsonProperty("jclLib")
    public @NotNull String getJclLib() {
        return jclLib;
    }

    public void setJclLib(String jclLib) {
        this.jclLib = jclLib;
    }
}
