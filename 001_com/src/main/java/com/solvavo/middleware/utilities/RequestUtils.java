package com.solvavo.middleware.utilities;

import javax.servlet.http.HttpServletRequest;

/**
 * Request attribute helpers.
 */
public final class RequestUtils {

    private RequestUtils() {
    }

    public static Object getAttribute(HttpServletRequest request, String name) {
        return request.getAttribute(name);
    }

    public static void setAttribute(HttpServletRequest request, String name, Object value) {
        request.setAttribute(name, value);
    }
}
