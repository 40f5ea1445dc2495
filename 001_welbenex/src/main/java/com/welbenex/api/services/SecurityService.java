package com.welbenex.api.services;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;

import java.util.List;

/**
 * The current user and what the resource access control (RAC) lets that user see and do.
 */
public interface SecurityService {

    /**
     * URL patterns allowed when no user-specific patterns apply.
     */
    List<String> getUrlPatternsForDefault();

    String getUserNameFromRequest(HttpHeaders httpheaders, HttpServletRequest request);

    List<String> getUrlPatternsForUser(HttpHeaders httpheaders, String userName);

    /**
     * Rights are those on the dataset the file at filePath holds.
     */
    List<String> getUserResourceRights(HttpHeaders httpheaders, String userName, String filePath);
}
