package com.solvavo.middleware.common;

import javax.servlet.http.HttpServletResponse;

/**
 * The server's wrapper of a servlet response.
 */
public class KHttpServletResponseWrapper extends AbstractResponseWrapper {

    /** @param response the wrapped response */
    public KHttpServletResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    /** @return the response itself when it is a wrapper, else a new wrapper of it */
    public static KHttpServletResponseWrapper getKHttpServletResponseWrapper(HttpServletResponse response) {
        return response instanceof KHttpServletResponseWrapper ? (KHttpServletResponseWrapper) response
                : new KHttpServletResponseWrapper(response);
    }
}
