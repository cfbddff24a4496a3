/*
 * Builds DataControllerRequest objects either from a servlet request plus extra parameters or from
 * plain maps. It exposes only static methods, and its private constructor prevents instances.
 */
package com.solvavo.middleware.controller;

import com.solvavo.middleware.common.KHttpServletRequestWrapper;
import com.solvavo.middleware.controller.impl.DataControllerRequestHttpImpl;
import com.solvavo.middleware.controller.impl.DataControllerRequestImpl;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.cookie.Cookie;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Factory that encapsulates the creation of DataControllerRequest objects for the different variations and
 * scenarios.
 */
public final class DataControllerRequestFactory {

    private static final Logger LOGGER = LogManager.getLogger(DataControllerRequestFactory.class);

    public static DataControllerRequest newInstance(HttpServletRequest request,
            Map<String, String> additionalRequestParams) {
        // The check only affects logging; either way the request is wrapped in the HTTP
        // implementation, so a plain servlet request is still accepted.
        if (request instanceof KHttpServletRequestWrapper) {
            LOGGER.info("Request is an instance of KHttpServletRequestWrapper");
        } else {

            LOGGER.error("Request is not an instance of KHttpServletRequestWrapper");
        }

        return new DataControllerRequestHttpImpl(request, additionalRequestParams);
    }

    public static DataControllerRequest newInstance(Map<String, Object> map) {
        return new DataControllerRequestImpl(map);
    }

    public static DataControllerRequest newInstance(Map<String, Object> map, Map<String, Object> headerMap,
            String remoteAddress, Map<String, Cookie> cookies) {
        // Headers, remote address and cookies are passed through, while the remaining constructor
        // arguments are null.
        return new DataControllerRequestImpl(map, headerMap, remoteAddress, null, cookies, null, null);
    }

    private DataControllerRequestFactory() {
    }
}
