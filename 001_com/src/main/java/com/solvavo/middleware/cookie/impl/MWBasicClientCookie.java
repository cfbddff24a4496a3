package com.solvavo.middleware.cookie.impl;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * A client's cookie as the backend calls send it.
 */
public class MWBasicClientCookie extends BasicClientCookie {

    private static final long serialVersionUID = 1L;

    /** @param name the cookie's name; @param value its value */
    public MWBasicClientCookie(String name, String value) {
        super(name, value);
    }
}
