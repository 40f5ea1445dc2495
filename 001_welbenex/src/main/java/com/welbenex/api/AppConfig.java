package com.welbenex.api;

import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * This class manages EBP application resource classes and filter that handles the authentication.
 *
 */
public class AppConfig extends ResourceConfig {
	/**
	 * Registers the service bindings, the authentication filter, the JSON mapper and the multipart
	 * support. The true flag makes Jersey scan the listed packages and their sub-packages too.
	 */
	public AppConfig() {
		// Without this binder the @Inject fields of service interfaces in the controllers cannot
		// be resolved.
		register(new EBPApplicationBinder());
		// Register the entry point Filter
		register(AuthenticationFilter.class);

		// Register an implementation of a custom ObjectMapper for json serialization
		register(JacksonObjectMapperProvider.class);
		
		// Register all package with our resources (under Jersey controller)
		packages(true, 
				"com.welbenex.api.controller", 
				"com.welbenex.api.dto", 
				"com.welbenex.api.enums", 
				"com.welbenex.api.impl", 
				"com.welbenex.api.services", 
				"com.welbenex.api.utils");
		
		// register the multipart feature to be able to upload file.
		register(MultiPartFeature.class);
	}
}
