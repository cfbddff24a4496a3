package com.solvavo.middleware.http;

/**
 * The HTTP methods.
 */
public enum HttpMethods {
    GET, POST, PUT, DELETE, PATCH;

    /** @return the method of the name, case ignored, or null */
    public static HttpMethods getHttpMethod(String name) {
        for (HttpMethods method : values()) {
            if (method.name().equalsIgnoreCase(name)) {
                return method;
            }
        }
        return null;
    }
}
