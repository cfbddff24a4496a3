package com.solvavo.middleware.common;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The server's wrapper of a servlet response.
 */
public class KHttpServletResponseWrapper extends HttpServletResponseWrapper {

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
