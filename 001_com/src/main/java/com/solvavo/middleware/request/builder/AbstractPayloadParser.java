/*
 * Keeps the servlet request, servlet response and request context of one request, all set once at
 * construction, for a concrete parser's parse step to read through the getters.
 */
package com.solvavo.middleware.request.builder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A payload parser of one request.
 */
public abstract class AbstractPayloadParser implements PayloadParser {

    private final HttpServletRequest httpServletRequest;
    private final RequestContext requestContext;
    private final HttpServletResponse httpServletResponse;

    /**
     * The context comes second here and the response third; ObjectPayloadParser takes them in the
     * other order and swaps them when it calls this.
     */
    protected AbstractPayloadParser(HttpServletRequest httpServletRequest, RequestContext requestContext,
            HttpServletResponse httpServletResponse) {
        this.httpServletRequest = httpServletRequest;
        this.requestContext = requestContext;
        this.httpServletResponse = httpServletResponse;
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    public HttpServletResponse getHttpServletResponse() {
        return httpServletResponse;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }
}
