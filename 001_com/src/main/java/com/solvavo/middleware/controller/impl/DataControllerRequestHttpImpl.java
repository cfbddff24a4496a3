/*
 * Builds a request from a servlet request. Params are filled in this order: query and form params,
 * then the top-level fields of a JSON body, then the extra params. A later param replaces an
 * earlier one of the same name. Headers are read once, at construction. The session is made lazily
 * by getSession from the http session's attributes.
 */
package com.solvavo.middleware.controller.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.solvavo.middleware.session.Session;
import com.solvavo.middleware.session.impl.SessionImpl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A request built from a servlet request: its query and form params, the fields of a JSON body,
 * its headers and cookies, then the given params. Its session holds the values of the http session,
 * and a value the service sets goes into the http session too.
 */
public class DataControllerRequestHttpImpl extends DataControllerRequestImpl {

    private static final Logger LOGGER = LogManager.getLogger(DataControllerRequestHttpImpl.class);

    /** @param request the servlet request; @param additionalRequestParams params added last */
    public DataControllerRequestHttpImpl(HttpServletRequest request, Map<String, String> additionalRequestParams) {
        // Session, cookies and attributes go up as null; cookies are added on the next line and
        // getSession builds the session later.
        super(readParams(request), readHeaders(request), request.getRemoteAddr(), null, null, null, request);
        extractCookiesAndConvertToApacheCookies(request.getCookies());
        if (additionalRequestParams != null) {
            // Added through addRequestParam_, so an extra param replaces a query, form or JSON
            // param of the same name.
            additionalRequestParams.forEach(this::addRequestParam_);
        }
    }

    @Override
    public Session getSession(boolean create) {
        // A session, once set, is reused. With create false and no http session, this returns null
        // and a later call tries again.
        if (getExistingSession() == null) {
            HttpSession httpSession = ((HttpServletRequest) getOriginalRequest()).getSession(create);
            if (httpSession != null) {
                SessionImpl session = new SessionImpl(httpSession::setAttribute);
                Collections.list(httpSession.getAttributeNames())
                        .forEach(name -> session.setAttribute(name, httpSession.getAttribute(name)));
                setSession(session);
            }
        }
        return getExistingSession();
    }

    private static Map<String, Object> readParams(HttpServletRequest request) {
        Map<String, Object> params = new LinkedHashMap<>();
        // Only the first value of a repeated param is kept, so ?id=1&id=2 gives id=1.
        request.getParameterMap().forEach((name, values) -> params.put(name, values.length > 0 ? values[0] : null));
        String contentType = request.getContentType();
        // Matches any content type that contains json in any case, such as
        // application/json;charset=UTF-8.
        if (contentType != null && contentType.toLowerCase().contains("json")) {
            try {
                String body = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                // Reading consumes the stream, so the raw body is kept as an attribute. It is
                // stored before parsing, so it is there even when parsing fails.
                request.setAttribute("REQUEST_PAYLOAD", body);
                JsonElement json = body.isBlank() ? null : JsonParser.parseString(body);
                if (json != null && json.isJsonObject()) {
                    // Only the fields of an object body are used; an array body adds nothing. For
                    // example, {"a":1,"b":{"c":2},"d":null} gives a as 1, b as {"c":2} and d as
                    // null.
                    json.getAsJsonObject().entrySet().forEach(field -> params.put(field.getKey(),
                            field.getValue().isJsonNull() ? null
                                    : field.getValue().isJsonPrimitive() ? field.getValue().getAsString()
                                    : field.getValue().toString()));
                }
            } catch (IOException | RuntimeException e) {
                // A read error or malformed JSON is only logged, and the query and form params
                // read so far are still returned.
                LOGGER.error("Request body is not a JSON object", e);
            }
        }
        return params;
    }

    private static Map<String, Object> readHeaders(HttpServletRequest request) {
        Map<String, Object> headers = new LinkedHashMap<>();
        for (String name : Collections.list(request.getHeaderNames())) {
            // getHeader gives one value per name, so only the first value of a repeated header is
            // kept.
            headers.put(name, request.getHeader(name));
        }
        return headers;
    }
}
