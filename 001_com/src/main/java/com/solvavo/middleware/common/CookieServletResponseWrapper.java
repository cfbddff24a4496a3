package com.solvavo.middleware.common;

import javax.servlet.http.HttpServletResponse;

/**
 * Response wrapper of the session filter for responses no other server wrapper holds.
 */
public class CookieServletResponseWrapper extends AbstractResponseWrapper {

    public CookieServletResponseWrapper(HttpServletResponse response) {
        super(response);
    }
}
