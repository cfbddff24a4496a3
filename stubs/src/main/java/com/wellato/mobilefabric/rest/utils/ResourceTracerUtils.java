package com.wellato.mobilefabric.rest.utils;

/*
 * Stand-in for the shared library's URL helpers.
 */
public final class ResourceTracerUtils {

    private ResourceTracerUtils() {
    }

    /** @return the URL without its trailing slashes */
    public static String removeTrailingSlash(String url) {
        String trimmed = url;
        while (trimmed.length() > 1 && trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }
}
