package com.solvavo.middleware.controller.impl;

import com.solvavo.middleware.session.Session;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.cookie.Cookie;

/**
 * A request built from maps of params and headers.
 */
public class DataControllerRequestImpl extends AbstractDataControllerRequestImpl {

    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Object originalRequest;

    /** @param map the request params (values as text) */
    public DataControllerRequestImpl(Map<String, Object> map) {
        this(map, null, null, null, null, null, null);
    }

    /**
     * @param map the request params; @param headerMap its headers; @param remoteAddress the
     * client's address (not kept); @param session the client's session; @param cookies its cookies;
     * @param attributes values to keep on it; @param originalRequest the servlet request, or null
     */
    public DataControllerRequestImpl(Map<String, Object> map, Map<String, Object> headerMap, String remoteAddress,
            Session session, Map<String, Cookie> cookies, Map<String, Object> attributes, Object originalRequest) {
        if (map != null) {
            map.forEach((name, value) -> params.put(name, value == null ? null : value.toString()));
        }
        if (headerMap != null) {
            headerMap.forEach((name, value) -> headers.put(name, value == null ? null : value.toString()));
        }
        if (attributes != null) {
            getAttributesMap().putAll(attributes);
        }
        this.originalRequest = originalRequest;
        setSession(session);
        addCookies(cookies);
    }

    @Override
    public Session getSession(boolean create) {
        return getExistingSession();
    }

    @Override
    public String getParameter(String name) {
        return params.get(name);
    }

    @Override
    public Iterator<String> getParameterNames() {
        return params.keySet().iterator();
    }

    @Override
    public void addRequestParam_(String name, String value) {
        params.put(name, value);
    }

    @Override
    public String getHeader(String name) {
        return headers.get(name);
    }

    @Override
    public Object getOriginalRequest() {
        return originalRequest;
    }
}
