package com.solvavo.middleware.common;

import com.solvavo.middleware.core.request.AbstractRequestWrapper;

import javax.servlet.http.HttpServletRequest;

/**
 * Request wrapper of the session filter for requests no other server wrapper holds.
 */
public class CookieServletRequestWrapper extends AbstractRequestWrapper {

    public CookieServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }
}
