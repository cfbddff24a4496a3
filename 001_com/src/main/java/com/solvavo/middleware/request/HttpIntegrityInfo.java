/*
 * Immutable pair of a servlet request and response, held together so both travel as one value. The
 * constructor stores them as given, and the getters return those same objects, with no null
 * checks.
 */
package com.solvavo.middleware.request;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpIntegrityInfo {

    private final HttpServletRequest httpIntegrityRequestWrapper;
    private final HttpServletResponse httpIntegrityResponseWrapper;

    public HttpIntegrityInfo(HttpServletRequest httpIntegrityRequestWrapper, HttpServletResponse httpIntegrityResponseWrapper) {
        this.httpIntegrityRequestWrapper = httpIntegrityRequestWrapper;
        this.httpIntegrityResponseWrapper = httpIntegrityResponseWrapper;
    }


    public HttpServletRequest getHttpIntegrityRequestWrapper() {
        return httpIntegrityRequestWrapper;
    }

    public HttpServletResponse getHttpIntegrityResponseWrapper() {
        return httpIntegrityResponseWrapper;
    }
}
