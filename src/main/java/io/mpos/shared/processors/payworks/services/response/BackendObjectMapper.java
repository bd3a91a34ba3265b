/*
 * Jackson mapper for backend responses: it parses and writes dates with FlexibleUtcDateFormat in
 * UTC, reads JSON floating-point numbers as BigDecimal, and ignores unknown properties instead of
 * failing.
 */
package io.mpos.shared.processors.payworks.services.response;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.mpos.core.common.obfuscated.FlexibleUtcDateFormat;

import java.text.DateFormat;
import java.util.TimeZone;

public class BackendObjectMapper extends ObjectMapper {

	public BackendObjectMapper() {
		super();

		DateFormat df = new FlexibleUtcDateFormat();
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		setDateFormat(df);

		enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
		configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * Gives the time zone of the current date format, which is UTC unless setDateFormat is called
	 * again.
	 */
	public TimeZone getTimeZone() {
		return getDateFormat().getTimeZone();
	}
}
