/*
 * Carries the servlet request and response, data controller request and query params that an
 * object operation's processing strategy reads. It is built once per request by the parser, and
 * again for each bulk row.
 */
package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.controller.DataControllerRequest;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The request an object operation runs for: the servlet request and response, the data
 * controller request and the query params.
 */
public class InputPayloadMetadata {

    private final HttpServletRequest httpServletRequest;
    private final HttpServletResponse httpServletResponse;
    private final DataControllerRequest dcr;
    /**
     * A bulk upload builds one of these per row with null here, so a row's processing sees no
     * query params.
     */
    private final Map<String, String> queryParamMap;

    public InputPayloadMetadata(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
            DataControllerRequest dcr, Map<String, String> queryParamMap) {
        this.httpServletRequest = httpServletRequest;
        this.httpServletResponse = httpServletResponse;
        this.dcr = dcr;
        this.queryParamMap = queryParamMap;
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    public HttpServletResponse getHttpServletResponse() {
        return httpServletResponse;
    }

    public DataControllerRequest getDcr() {
        return dcr;
    }

    public Map<String, String> getQueryParamMap() {
        return queryParamMap;
    }
}
