/*
 * Wraps each request to the listed servlets, at filter order 35, in session handling. The request
 * and response are wrapped and linked to each other, then passed to the session manager's entry
 * and down the chain. The manager's exit and the request wrapper's cleanup run afterwards in
 * finally blocks. Exit runs whether or not the chain throws, its own exceptions are logged and not
 * rethrown, and cleanup runs even if exit fails.
 */
package com.solvavo.middleware.common;

import com.solvavo.middleware.cache.CacheUtils;
import com.solvavo.middleware.core.request.AbstractRequestWrapper;
import com.solvavo.middleware.servlet.filters.IntegrationCustomFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@IntegrationCustomFilter(filterOrder = 35, servletNames = { "MWServlet", "AppServices", "AppMetadataServices", "IST",
		"healthcheck", "CMS", "DeviceLog", "ClientConfiguration", "KonyFileService" }, defaultFilter = true)
public class SessionsFilter extends AbstractFilter {

	private static final Logger LOGGER = LogManager.getLogger(SessionsFilter.class);

	protected void doFilterCore(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		AbstractRequestWrapper requestWrapper = getRequestWrapper(request);
		AbstractResponseWrapper responseWrapper = getResponseWrapper(response);
		// Linked both ways so the session manager can reach the response from the request wrapper
		// when it adds the cache id cookie.
		responseWrapper.setRequest(requestWrapper);
		requestWrapper.setResponse(responseWrapper);

		BaseSessionManager sessionManager = BaseSessionManager.getSessionManager();
		// A false return ends handling here without calling the chain or exit.
		if (!sessionManager.entry(requestWrapper)) {
			LOGGER.error("Unable to serve any requests due to previous errors");
			return;
		}
		// Runs after entry, so the id exposed belongs to the session that entry created or
		// restored, if any.
		setSessionIdIfDistributed(requestWrapper);
		sessionManager.appendSessionID(requestWrapper);
		try {

			chain.doFilter(requestWrapper, responseWrapper);
		} finally {
			try {
				sessionManager.exit(requestWrapper, responseWrapper);
			} catch (Exception e) {
				LOGGER.error("Error while trying to exit memcache session.", e);
			} finally {
				requestWrapper.cleanup();
			}
		}
		LOGGER.debug("Port at exit point: {}", request.getServerPort());
	}

	private AbstractRequestWrapper getRequestWrapper(HttpServletRequest request) {
		// An existing framework wrapper is reused; any other request gets a new cookie wrapper.
		return request instanceof KHttpServletRequestWrapper ? (KHttpServletRequestWrapper) request
				: new CookieServletRequestWrapper(request);
	}

	private AbstractResponseWrapper getResponseWrapper(HttpServletResponse response) {
		return response instanceof KHttpServletResponseWrapper ? (KHttpServletResponseWrapper) response
				: new CookieServletResponseWrapper(response);
	}

	private void setSessionIdIfDistributed(AbstractRequestWrapper requestWrapper) {
		if (CacheUtils.isSesionDistributed()) {
			LOGGER.debug("Session is distributed");
			HttpSession session = requestWrapper.getSession(false);
			// Expose the http session id as a request attribute.
			if (session != null) {
				requestWrapper.setAttribute("SESSIONID", session.getId());
			}
		}
	}

}
