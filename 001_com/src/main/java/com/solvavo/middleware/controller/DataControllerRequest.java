package com.solvavo.middleware.controller;

import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.registry.AppRegistryException;
import com.solvavo.middleware.session.Session;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * A request as the data controller serves it: its params, headers, cookies and attributes.
 */
public interface DataControllerRequest {

    /** @return a value kept on the request, or null */
    <T> T getAttribute(String name);

    /** Keeps a value on the request. */
    <T> void setAttribute(String name, T value);

    /** @return the names of the values kept on the request */
    Iterator<String> getAttributeNames();

    /** @return whether a value is kept under the name */
    boolean containsKeyInRequestContext(String name);

    /** @return a copy of the request, or null when it cannot be copied */
    DataControllerRequest clone();

    /** @return the request's cookies by name */
    Map<String, Cookie> getCookies();

    /** @return the client's session, created if missing */
    Session getSession();

    /** @return the client's session; a new one only when create is true */
    Session getSession(boolean create);

    /** Sets the client's session. */
    void setSession(Session session);

    /** @return the server's services for this request */
    ServicesManager getServicesManager() throws AppRegistryException;

    /** @return the query string of the original request, or null */
    String getQueryString();

    /** @return the request param, or null */
    String getParameter(String name);

    /** @return the names of the request params */
    Iterator<String> getParameterNames();

    /** Adds or replaces a request param. */
    void addRequestParam_(String name, String value);

    /** @return the request's header, or null */
    String getHeader(String name);

    /** @return the servlet request this request came from, or null */
    Object getOriginalRequest();
}
