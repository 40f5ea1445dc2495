/*
 * Exposes two admin-only REST endpoints over the spool, both backed by the injected SpoolService.
 * submitJob works out the submitting user, streams the request body to the service to create a
 * spool file, and maps the integer return code to an HTTP status. findSpoolFile turns the text
 * queue type into a QueueCard queue type and returns the path the service finds.
 */
package com.welbenex.api.controller;

import com.welbenex.api.services.SpoolService;
import com.welbenex.ebp.EBP;
import com.welbenex.jcl.QueueCard;

import jakarta.annotation.security.RolesAllowed;
import jakarta.inject.Inject;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.InputStream;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;

/**
 * 
 * 
 * This class manages all spool operations
 *
 */
@Path("/spool")
@RolesAllowed("ADMIN")
public class SpoolController {

	/**
	 * These are read only when no user query parameter is given: the header's first value has this
	 * scheme prefix stripped before Base64 decoding.
	 */
	private static final String AUTHORIZATION_PROPERTY = "Authorization";
	private static final String AUTHENTICATION_SCHEME = "Basic";
	
	@Inject
	SpoolService spoolService;
	
    /** 
     * POST method to submit a job through spooling mechanism
     * 
     * @return The response reflecting the spool file creation return code.
     */
	@POST
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	@Path("/submit")
	public Response submitJob(@Context HttpHeaders httpheaders,
			@QueryParam("destination") String destination, 
			@QueryParam("lstclass") String lstclass,
			@QueryParam("lstfno") String lstfno, 
			@QueryParam("type") String type, 
			@QueryParam("lstdisp") String lstdisp, 
			@QueryParam("lstjobName") String lstjobName,
			@QueryParam("user") String usersubmit, 
			InputStream is) {

		int rc = 0;
		
		try {
			// With no user parameter the name defaults to CICS. It is replaced below only when an
			// Authorization header is present.
			String user = Optional.ofNullable(usersubmit).orElse("CICS");
			
			final List<String> authorization = httpheaders.getRequestHeaders().get(AUTHORIZATION_PROPERTY);
			
			if (usersubmit == null) {
				//If there's no usersubmit we check if there's an authorization header
				if ( !(authorization == null || authorization.isEmpty()) ) {
					// After the scheme prefix is removed, the rest is decoded from Base64 into
					// user:password, and the text before the first colon becomes the user. Bad
					// Base64 or an empty decoded string throws, and the catch turns that into a
					// 404.
					final String encodedUserPassword = authorization.get(0).replaceFirst(AUTHENTICATION_SCHEME + " ",
							"");
					final String usernameAndPassword = new String(Base64.getDecoder().decode(encodedUserPassword.getBytes()));
					
					// We split the username and password tokens
					final StringTokenizer tokenizer = new StringTokenizer(usernameAndPassword, ":");
					user = tokenizer.nextToken();
				}
			}
			
			rc = spoolService.createSpoolFile(is, user, destination, lstclass, lstfno, lstdisp, lstjobName);
		} catch (Exception e) {
			return Response.status(404).entity("Issue with the spool file creation " + e.getMessage()).build();
		}

		// The checks run in this order so that codes 16 and 2 get their own messages before the
		// generic rc > 0 case. For example, rc 4 yields 400 with "Error in the dispatched
		// program", while 0 or any negative code other than -2 yields 200.
		EBP.log(true, "HCI001I", "Create spool file return code: " + rc);
		if (rc == 16) {
			return Response.status(400).entity("No DEST dispatch implementation found").build();
		}
		if (rc == 2) {
			return Response.status(400).entity("The files to send are empty").build();
		}
		if (rc == -2) {
			return Response.status(500).entity("Issue with starting the dispatch process").build();
		}
		if (rc > 0) {
			return Response.status(400).entity("Error in the dispatched program").build();
		}
		return Response.ok().build();
	}




    /** 
     * method to find spool file 
     * @return The string that will be returned as a plain text.
     */
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@Path("/find")
	public String findSpoolFile( @QueryParam("jobName") String jobName,
			@QueryParam("type") String type,
			@QueryParam("msgclass") String msgclass) {
		
		try {
			QueueCard.QueueType qtype = null;
			// Matching is case-insensitive. A null or unrecognized type leaves qtype null, and
			// that null is passed on to the service.
			if (type != null) {
				if (type.equalsIgnoreCase("LST")) {
					qtype = QueueCard.QueueType.LST;
				}
				if (type.equalsIgnoreCase("PUN")) {
					qtype = QueueCard.QueueType.PUN;
				}

			}
			return spoolService.findSpoolFilePath( jobName, qtype, msgclass);
		} catch ( Exception e) {
			throw new WebApplicationException(e,
					Response.status(500).entity("Issue with the spool file search " + e.getMessage()).build());
		}
	}

}
