package com.solvavo.middleware.utilities;

import com.solvavo.middleware.api.RequestAttributesHolder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.client.utils.URLEncodedUtils;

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

    /** @return the request's attributes as a holder */
    public static RequestAttributesHolder getAttributeHolder(HttpServletRequest request) {
        return new RequestAttributesHolder(request);
    }

    /** @return the id of the request (attribute requestID), made on the first call */
    public static String getRequestId(HttpServletRequest request) {
        String requestId = (String) request.getAttribute("requestID");
        if (requestId == null) {
            requestId = UUID.randomUUID().toString();
            request.setAttribute("requestID", requestId);
        }
        return requestId;
    }

    /** @return the params of the query string, decoded (the first value of a repeated name) */
    public static Map<String, String> getQueryParams(HttpServletRequest request) {
        Map<String, String> params = new LinkedHashMap<>();
        if (request.getQueryString() != null) {
            URLEncodedUtils.parse(request.getQueryString(), StandardCharsets.UTF_8)
                    .forEach(pair -> params.putIfAbsent(pair.getName(), pair.getValue()));
        }
        return params;
    }
}
