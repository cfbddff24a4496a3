/*
 * Copies headers listed in a configuration value onto an HTTP response, splitting the value into
 * name:value entries separated by commas.
 */
package com.solvavo.middleware.utilities;

import com.solvavo.middleware.config.ConfigProperty;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * Response helpers.
 */
public final class ResponseUtils {

    private ResponseUtils() {
    }

    /** Sets the headers the setting lists, as {@code name:value} pairs separated by commas. */
    public static void setUserConfiguredResponseHeaders(HttpServletResponse response, ConfigProperty<?> headers) {
        Object value = headers.getFromConfig();
        if (value == null || StringUtils.isBlank(value.toString())) {
            return;
        }
        for (String header : value.toString().split(",")) {
            // The limit of 2 keeps later colons in the value, so "X-A: 1, X-B:b:c" sets X-A to 1
            // and X-B to b:c; an entry without a colon is skipped.
            String[] pair = header.split(":", 2);
            if (pair.length == 2) {
                response.setHeader(pair[0].trim(), pair[1].trim());
            }
        }
    }
}
