/*
 * Carries the build date and version to the GUI as JSON under the keys buildDate and buildVersion;
 * each stays null until its setter is called.
 */
package com.welbenex.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The product's build date and version.
 */
public class VersionInfoDTO {

    @JsonProperty("buildDate")
    private String buildDate = null;

    @JsonProperty("buildVersion")
    private String buildVersion = null;

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }
}
