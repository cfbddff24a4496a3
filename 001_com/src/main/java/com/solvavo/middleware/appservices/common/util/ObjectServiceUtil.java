package com.solvavo.middleware.appservices.common.util;

import com.solvavo.middleware.objservices.runtime.request.cache.UploadCacheService;
import com.solvavo.middleware.request.parser.RequestData;
import com.solvavo.middleware.utilities.MiddlewareUtils;
import com.solvavo.middleware.utilities.RequestUtils;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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

    /** @return the request's character encoding, utf-8 when it names none */
    public static String getCharacterEncoding(HttpServletRequest request) {
        return request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "utf-8";
    }

    /** @return the upload cache, in the admin database */
    public static UploadCacheService getUploadCacheService(HttpServletRequest request) {
        return new UploadCacheService(DatabaseManagerFactory.getDatabaseManager().getAdminDataSource());
    }

    /** Answers the request with the response as JSON, in the request's character encoding. */
    public static void addResponseToPayloadHandlerIfExists(HttpServletRequest request, HttpServletResponse response,
            Object result) {
        String encoding = getCharacterEncoding(request);
        byte[] body = result.toString().getBytes(Charset.forName(encoding));
        response.setCharacterEncoding(encoding);
        response.setContentType(MiddlewareUtils.getContentType());
        response.setContentLength(body.length);
        try {
            response.getOutputStream().write(body);
            response.flushBuffer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
