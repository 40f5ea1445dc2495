package com.welbenex.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.CoercionAction;
import com.fasterxml.jackson.databind.cfg.CoercionInputShape;
import com.fasterxml.jackson.databind.type.LogicalType;

import jakarta.ws.rs.ext.ContextResolver;
import jakarta.ws.rs.ext.Provider;

import java.util.TimeZone;

/**
 * Implement a provider for JSON serializer (Jackson ObjectMapper) to be used for all resources from our application.
 * (see @Produces and @Consumes annotations)
 *
 */
@Provider
public class JacksonObjectMapperProvider implements ContextResolver<ObjectMapper> {
	// The Jackson object mapper we want the service to use
	private final ObjectMapper mapper;

	/**
	 * Constructor for the custom JSON serializer
	 */
	public JacksonObjectMapperProvider() {
		// One mapper is built once and shared by all resources. The default time zone is read only
		// here, so later changes to it are not picked up.
		mapper = new ObjectMapper();
		// ignore incoming json tokens that are not defined in the pojo
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// write the date as String.
		mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
		//timeZone.
		mapper.setTimeZone(TimeZone.getDefault());

		// Empty strings are deserialized as null by default
		mapper.coercionConfigDefaults().setCoercion(CoercionInputShape.EmptyString, CoercionAction.AsNull);

		// Empty strings for Integer and Float fields are deserialized as their empty value
		mapper.coercionConfigFor(LogicalType.Integer).setCoercion(CoercionInputShape.EmptyString, CoercionAction.AsEmpty);

		// These per-type rules override the AsNull default above, so an empty string for a number
		// becomes its empty value rather than null.
		mapper.coercionConfigFor(LogicalType.Float).setCoercion(CoercionInputShape.EmptyString, CoercionAction.AsEmpty);
	}

	/**
	 * Override the method returning the configured Jackson ObjectMapper
	 */
	@Override
	public ObjectMapper getContext(Class<?> type) {
		// The requested type is ignored, so every class gets the same configuration.
		return mapper;
	}
}
