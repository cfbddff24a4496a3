/*
 * Rejects requests to the CMS servlet whose X-Kony-RequestId header holds anything but ASCII
 * letters, digits and hyphens, by logging the value and throwing XssException before the rest of
 * the filter chain runs; a request without the header passes through.
 */
package com.solvavo.middleware.common;

import com.solvavo.middleware.exceptions.XssException;
import com.solvavo.middleware.servlet.filters.IntegrationCustomFilter;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@IntegrationCustomFilter(filterOrder = 210, servletNames = {
        "CMS"
}, defaultFilter = true)
public class RequestValidationFilter extends AbstractFilter {

	// The pattern is anchored and uses +, so the whole value must match and an empty header is
	// rejected: abc-123 passes, abc_123 fails.
	private static final Pattern REQUEST_ID_ALLOWED_PATTERN = Pattern.compile("^[a-zA-Z0-9-]+$");

	private static final String X_KONY_REQUEST_ID = "X-Kony-RequestId";

	private static final Logger LOGGER = LogManager.getLogger(AbstractFilter.class);

	protected void doFilterCore(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws Exception {
		String requestId = request.getHeader(X_KONY_REQUEST_ID);
		if (requestId != null) {
			Matcher matcher = REQUEST_ID_ALLOWED_PATTERN.matcher(requestId);
			if (!matcher.matches()) {
				String errorMsg = MessageFormat.format("Invalid format for requestId. {0}", requestId);
				LOGGER.error(errorMsg);
				throw new XssException(errorMsg);
			}
		}
		// Reached only when the header is absent or valid.
		chain.doFilter(request, response);
	}

}
