/*
 * Request wrapper that leaves the body unverified. getInputStream only logs at debug level that
 * the integrity check is skipped and returns the wrapped request's stream.
 */
package com.solvavo.middleware.request;

import java.io.IOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpIntegrityPassThroughRequestWrapper extends HttpServletRequestWrapper {

    private static final Logger LOGGER = LogManager.getLogger(HttpIntegrityPassThroughRequestWrapper.class);

    public HttpIntegrityPassThroughRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    /**
     * Can stand wherever an HttpServletRequest is expected in place of the checking wrapper,
     * giving the same interface without any gateway call.
     */
    @Override
    public ServletInputStream getInputStream() throws IOException {
        LOGGER.debug("Inside getInputStream of HttpIntegrityPassThroughRequestWrapper. Ignoring integrity check.");
        return super.getInputStream();
    }
}
