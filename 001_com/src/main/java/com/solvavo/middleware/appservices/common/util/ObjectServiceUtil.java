package com.solvavo.middleware.appservices.common.util;

import com.solvavo.middleware.request.parser.RequestData;
import com.solvavo.middleware.utilities.RequestUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the object-service requests.
 */
public final class ObjectServiceUtil {

    private ObjectServiceUtil() {
    }

    /** @return the header X-HTTP-Method-Override: the method the request stands for, or null */
    public static String getOverrideMethod(HttpServletRequest request) {
        return request.getHeader("X-HTTP-Method-Override");
    }

    /** Puts the query params of the request into the request data. */
    public static void setQueryParams(HttpServletRequest request, RequestData requestData) {
        requestData.updateAllQueryParams(RequestUtils.getQueryParams(request));
    }
}
