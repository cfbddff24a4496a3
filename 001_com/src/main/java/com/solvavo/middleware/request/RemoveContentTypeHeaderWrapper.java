/*
 * Request wrapper that hides the Content-Type header from getHeader by matching the name
 * case-insensitively and returning null. Other lookups go through to the wrapped request.
 */
package com.solvavo.middleware.request;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class RemoveContentTypeHeaderWrapper extends HttpServletRequestWrapper {
    public RemoveContentTypeHeaderWrapper(HttpServletRequest request) {
        super(request);
    }

    @Override
    public String getHeader(String name) {
        return "Content-Type".equalsIgnoreCase(name) ? null : super.getHeader(name);
    }

}
