package com.solvavo.middleware.entry.utils;

import com.solvavo.middleware.exceptions.ExceptionUtil;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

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
        byte[] body = ExceptionUtil.getErrorMsg(Opstatus.FORWARD_FAILED.getCode(),
                Opstatus.FORWARD_FAILED.getMessage(forwardURL)).getBytes(StandardCharsets.UTF_8);
        response.setStatus(ExceptionUtil.ERROR_HTTP_STATUS);
        response.setContentType(MiddlewareUtils.getContentType());
        response.setCharacterEncoding("utf-8");
        response.setContentLength(body.length);
        response.getOutputStream().write(body);
        response.flushBuffer();
    }
}
