/*
 * Helpers for pass-through responses: one adds headers, one sets a stream as the body with UTF-8
 * encoding and status 200, and one checks the request's "type" parameter.
 */
package com.wellato.middleware.custom.utilities;

import com.solvavo.middleware.controller.DataControllerResponse;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class with methods to identify resource file type and fetch content accordingly
 */
public final class PassThroughUtil {

    public static void addHeaderToResponse(DataControllerResponse responseInstance, String key, String value) {
        responseInstance.getHeaders().put(key, value);
    }

    public static void setStreamToResponse(DataControllerResponse responseInstance, InputStream fileContent) {
        // The stream is wrapped in a BufferedInputStream and stored under the chunked results
        // attribute.
        responseInstance.setAttribute("chunkedresults_json", new BufferedInputStream(fileContent));
        responseInstance.setCharsetEncoding(StandardCharsets.UTF_8.name());
        responseInstance.setStatusCode(HttpURLConnection.HTTP_OK);
    }

    public static boolean isResponsePassthrough(HttpServletRequest request) {
        // Only the exact lowercase values "file" and "bytes" count; a missing parameter gives null
        // and returns false.
        final String type = request.getParameter("type");
        return "file".equals(type)
                || "bytes".equals(type);
    }

    private PassThroughUtil() {
    }
}
