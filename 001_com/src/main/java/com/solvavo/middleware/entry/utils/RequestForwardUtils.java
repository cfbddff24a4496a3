package com.solvavo.middleware.entry.utils;

import com.solvavo.middleware.exceptions.ExceptionUtil;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Helpers of the forward servlet.
 */
public final class RequestForwardUtils {

    private RequestForwardUtils() {
    }

    /**
     * @return the path, inside the web app, of a service: the setting SERVICES_URL_PATH (default
     *         /services) then the app and service ids
     */
    public static String getForwardingURL(String appId, String serviceId) {
        return getServicesPath() + "/" + appId + "/" + serviceId;
    }

    /** @return the path prefix of the service URLs */
    public static String getServicesPath() {
        return ConfigUtility.getProperty("SERVICES_URL_PATH", "/services");
    }

    /** Answers the error JSON of a forward that failed. */
    public static void flushErrorResponse(HttpServletResponse response, String forwardURL) throws IOException {
        ExceptionUtil.sendResponse(ExceptionUtil.getErrorMsg(Opstatus.FORWARD_FAILED.getCode(),
                Opstatus.FORWARD_FAILED.getMessage(forwardURL)), response);
    }
}
