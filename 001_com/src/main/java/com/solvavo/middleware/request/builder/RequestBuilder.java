package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.request.parser.RequestData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Builds the request data of a request whose context is prepared and validated.
 */
public interface RequestBuilder {

    /** @return the request data */
    RequestData build(HttpServletRequest request, HttpServletResponse response, RequestContext requestContext)
            throws Exception;
}
