package com.welbenex.api.impl;

import com.welbenex.api.AuthenticationFilter;
import com.welbenex.api.services.SecurityService;
import com.welbenex.api.utils.APIUtils;
import com.welbenex.ebp.EBP;
import com.welbenex.ebp.EBPConfig;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.NotAuthorizedException;
import jakarta.ws.rs.core.HttpHeaders;

import java.io.File;
import java.util.List;

/**
 * Answers security questions from the settings (apisecurity) and the RAC (EBP.OurRAC). Without
 * security or without a RAC every URL and every right is granted.
 */
public class SecurityServiceImpl implements SecurityService {

	private static final List<String> ALL_URLS = List.of("/*");
	private static final List<String> ALL_RIGHTS = List.of("read", "update", "alter", "control");

	@Override
	public List<String> getUrlPatternsForDefault() {
		return ALL_URLS;
	}

	/**
	 * The user named in the request; with security on and a RAC, only once the RAC accepts the
	 * password sent with it (otherwise 401, so that the GUI asks to log in).
	 */
	@Override
	public String getUserNameFromRequest(HttpHeaders httpheaders, HttpServletRequest request) {
		String userName;
		try {
			userName = APIUtils.getAuthorizedUser(request);
		} catch (IllegalStateException e) {
			// A missing or unusable user becomes a 401 carrying the challenge, so the GUI asks to
			// log in.
			throw new NotAuthorizedException(e.getMessage(), AuthenticationFilter.CHALLENGE);
		}
		// A user already set by the container is taken as authenticated; otherwise the
		// Authorization header must carry credentials the RAC accepts.
		if (isSecured() && request.getRemoteUser() == null
				&& AuthenticationFilter.getAuthenticatedUser(request.getHeader(HttpHeaders.AUTHORIZATION)) == null) {
			throw new NotAuthorizedException("Wrong user name or password", AuthenticationFilter.CHALLENGE);
		}
		return userName;
	}

	@Override
	public List<String> getUrlPatternsForUser(HttpHeaders httpheaders, String userName) {
		return isSecured() ? EBP.OurRAC.getUrlPatterns(userName) : ALL_URLS;
	}

	/** The user's RAC rights on the dataset the file holds (the file's name). */
	@Override
	public List<String> getUserResourceRights(HttpHeaders httpheaders, String userName, String filePath) {
		// Only the last name of the path is checked, so "/data/A.B.C" is checked as A.B.C.
		return isSecured() ? EBP.OurRAC.getResourceRights(userName, new File(filePath).getName()) : ALL_RIGHTS;
	}

	private static boolean isSecured() {
		// Security needs both the setting and a RAC; lacking either, everything is granted.
		return EBPConfig.enableEBPCosoleAPISecurity() && EBP.OurRAC != null;
	}
}
