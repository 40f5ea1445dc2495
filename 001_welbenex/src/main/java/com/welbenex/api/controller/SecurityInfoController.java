package com.welbenex.api.controller;

import com.welbenex.api.dto.FileAuthorizationDTO;
import com.welbenex.api.dto.SecurityInfoDTO;
import com.welbenex.api.dto.VersionInfoDTO;
import com.welbenex.api.services.SecurityService;
import com.welbenex.ebp.EBPConfig;
import com.welbenex.ebp.EBPVersionConfig;

import jakarta.annotation.security.PermitAll;
import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.List;

/**
 * 
 * 
 * This class manages all security operations
 *
 */
@Path("/securityinfo")
public class SecurityInfoController {
	
	/**
	 * Resolved through the binding in EBPApplicationBinder.
	 */
	@Inject
	SecurityService securityService;

	/** 
	 * Get the information related to the current user, and its rights for enabling /disabling menu button from the GUI.
	 * 
	 * @param httpheaders
	 * @param request
	 * @return
	 */
	@GET
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@PermitAll
	public Response securityinfo(@Context HttpHeaders httpheaders, @Context HttpServletRequest request) {

		// logoutoverride is copied in both the security-off and security-on answers.
		SecurityInfoDTO securityInfo = new SecurityInfoDTO();
		securityInfo.setLogoutOverride(EBPConfig.getPropertyString("logoutoverride"));
		
		// Security is off only when the property is exactly "no". Any other value, including a
		// missing one, takes the security-on path below.
		String securitychoice = EBPConfig.getAPISecurity();
		if ("no".equals(securitychoice)) {
			//Default Security mode.
			securityInfo.setUserName("");
			securityInfo.setIsSecurityOn(false);
			securityInfo.setUrlPatterns(securityService.getUrlPatternsForDefault());

			return Response.ok(securityInfo).build();
		}
		
		// else Security is on, retrieve user info.
		String userName = securityService.getUserNameFromRequest(httpheaders, request);
		// From here the answer depends on the user name read from the request.
		securityInfo.setIsSecurityOn(true);
		securityInfo.setUserName(userName);
		securityInfo.setUrlPatterns(securityService.getUrlPatternsForUser(httpheaders, userName));

		return Response.ok(securityInfo).build();
	}
	
	/** 
	 * Get the information related to EBP Plex version.
	 * @param httpheaders
	 * @param request
	 * @return
	 */
	@GET
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/version")
	@PermitAll
	public Response version(@Context HttpHeaders httpheaders, @Context HttpServletRequest request) {
		// Both values come from the version properties and may be null if a key is absent.
		VersionInfoDTO versionInfo = new VersionInfoDTO();
		versionInfo.setBuildDate(EBPVersionConfig.getPropertyString("builddate"));
		versionInfo.setBuildVersion(EBPVersionConfig.getPropertyString("buildversion"));
		
		return Response.ok(versionInfo).build();
	}
	
	/** 
	 * Get the file access right for the current user based on RACF or Security.
	 * 
	 * @param filePath Path of the file we want access right information
	 * @param httpheaders
	 * @param request
	 * @return
	 */
	@GET
	@Path("/file/authorization")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@PermitAll
	public Response getFileAuthorization(@QueryParam("filePath") String filePath, @Context HttpHeaders httpheaders,
			@Context HttpServletRequest request) {
		
		// first we need to get the current user associated to the request
		String userName = securityService.getUserNameFromRequest(httpheaders, request);

		// from RACF get the rights (control, alter, update, read) of the current user for the filePath
		List<String> userRights = securityService.getUserResourceRights(httpheaders, userName, filePath);

		// from the RACF rights list, build a FileAuthorizationDTO
		FileAuthorizationDTO authDTO = new FileAuthorizationDTO();
		// Rights are nested: control implies alter, alter implies update, and update implies read.
		// For example, ["update"] gives read and update but not alter. Names are matched by exact,
		// case-sensitive string equality.
		authDTO.setFileName(filePath);
		boolean canControl = userRights.contains("control");
		authDTO.setCanRead(userRights.contains("read") || userRights.contains("update") || userRights.contains("alter") || canControl);
		authDTO.setCanUpdate(userRights.contains("update") || userRights.contains("alter") || canControl);
		authDTO.setCanAlter(userRights.contains("alter") || canControl);
	
		return Response.ok(authDTO).build();
	}

}
