package com.welbenex.api;

import com.welbenex.ebp.EBP;
import com.welbenex.ebp.EBPConfig;

import jakarta.annotation.security.PermitAll;
import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ResourceInfo;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.Provider;

import java.lang.reflect.AnnotatedElement;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The entry point filter. With API security on (setting apisecurity), a resource marked
 * RolesAllowed (on its method, or else on its class) needs Basic credentials that the RAC accepts,
 * of a user in one of the roles named: otherwise 401 (no or wrong credentials) or 403 (no role).
 * PermitAll resources, and every request when security is off, pass.
 */
@Provider
public class AuthenticationFilter implements ContainerRequestFilter {

	public static final String CHALLENGE = "Basic realm=\"EBP\"";

	@Context
	private ResourceInfo resourceInfo;

	@Override
	public void filter(ContainerRequestContext requestContext) {
		// With security off, every request passes. Without a matched resource method there are no
		// marks to read, so the request also passes.
		if (!EBPConfig.enableEBPCosoleAPISecurity() || resourceInfo.getResourceMethod() == null) {
			return;
		}
		// the method's own marks come before its class's
		AnnotatedElement marked = resourceInfo.getResourceMethod();
		// A method with neither mark takes its class's marks. A method's own PermitAll therefore
		// overrides a RolesAllowed on its class.
		if (!marked.isAnnotationPresent(PermitAll.class) && !marked.isAnnotationPresent(RolesAllowed.class)) {
			marked = resourceInfo.getResourceClass();
		}
		RolesAllowed roles = marked.getAnnotation(RolesAllowed.class);
		// PermitAll wins over RolesAllowed on the same element. An element without RolesAllowed
		// needs no credentials.
		if (roles == null || marked.isAnnotationPresent(PermitAll.class)) {
			return;
		}
		// Missing, malformed and rejected credentials all give the same 401 with the Basic
		// challenge.
		String user = getAuthenticatedUser(requestContext.getHeaderString(HttpHeaders.AUTHORIZATION));
		if (user == null) {
			requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED)
					.header(HttpHeaders.WWW_AUTHENTICATE, CHALLENGE).entity("Authentication required").build());
			return;
		}
		// Any one of the listed roles is enough. An empty role list always ends in 403.
		for (String role : roles.value()) {
			if (EBP.OurRAC.isUserInRole(user, role)) {
				return;
			}
		}
		requestContext.abortWith(Response.status(Response.Status.FORBIDDEN).entity("Access denied").build());
	}

	/** The user of the Basic credentials in the Authorization header when the RAC accepts them, else null. */
	public static String getAuthenticatedUser(String authorization) {
		// The scheme must be exactly "Basic " with that case and a single space, or the result is
		// null. With no RAC set, every protected resource answers 401.
		if (authorization == null || !authorization.startsWith("Basic ") || EBP.OurRAC == null) {
			return null;
		}
		String credentials;
		try {
			// substring(6) skips "Basic ". Bad Base64 throws IllegalArgumentException, which gives
			// null.
			credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
					StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		// The split is at the first colon, so a password may hold colons but a user name cannot.
		// For example, "ann:a:b" gives user "ann" and password "a:b".
		int colon = credentials.indexOf(':');
		if (colon < 0) {
			return null;
		}
		String user = credentials.substring(0, colon);
		return EBP.OurRAC.authenticate(user, credentials.substring(colon + 1)) ? user : null;
	}
}
