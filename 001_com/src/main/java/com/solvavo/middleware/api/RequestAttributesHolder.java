package com.solvavo.middleware.api;

import javax.servlet.http.HttpServletRequest;

/**
 * Values kept for the rest of a request's handling: the request's own attributes.
 */
public class RequestAttributesHolder {

    private final HttpServletRequest request;

    /** @param request the request whose attributes it holds */
    public RequestAttributesHolder(HttpServletRequest request) {
        this.request = request;
    }

    /** Keeps the value under the key. */
    public void put(String key, Object value) {
        request.setAttribute(key, value);
    }

    /** @return the value kept under the key, or null */
    public Object get(String key) {
        return request.getAttribute(key);
    }
}
