package com.solvavo.middleware.common;

import com.solvavo.middleware.core.request.AbstractRequestWrapper;

import javax.servlet.http.HttpServletRequest;

/**
 * The server's wrapper of a servlet request.
 */
public class KHttpServletRequestWrapper extends AbstractRequestWrapper {

    /** @param request the wrapped request */
    public KHttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    /**
     * @param request a request, wrapped already or not
     * @param multipart whether the body is a multipart upload (not read here)
     * @return the request itself when it is a wrapper, else a new wrapper of it
     */
    public static KHttpServletRequestWrapper getKHttpServletRequestWrapper(HttpServletRequest request,
            boolean multipart) {
        return request instanceof KHttpServletRequestWrapper ? (KHttpServletRequestWrapper) request
                : new KHttpServletRequestWrapper(request);
    }
}
