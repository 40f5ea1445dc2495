package com.welbenex.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * What the GUI needs to know of the current user: whether security is on, the user's name, the URL
 * patterns the user may open, and the logout override.
 */
public class SecurityInfoDTO {

    /**
     * The annotation fixes the JSON name "isSecurityOn". A field left unset is sent as false.
     */
    @JsonProperty("isSecurityOn")
    private boolean isSecurityOn;

    @JsonProperty("userName")
    private String userName = null;

    /**
     * The list is stored as handed in, not copied. userName, urlPatterns and logoutOverride are
     * sent as null when never set.
     */
    @JsonProperty("urlPatterns")
    private List<String> urlPatterns = null;

    @JsonProperty("logoutOverride")
    private String logoutOverride = null;

    public void setIsSecurityOn(boolean isSecurityOn) {
        this.isSecurityOn = isSecurityOn;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUrlPatterns(List<String> urlPatterns) {
        this.urlPatterns = urlPatterns;
    }

    public void setLogoutOverride(String logoutOverride) {
        this.logoutOverride = logoutOverride;
    }
}
