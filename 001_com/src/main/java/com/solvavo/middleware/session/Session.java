package com.solvavo.middleware.session;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * A client's session: its values and the cookies the backends set for it.
 */
public interface Session {

    /** @return the session's id */
    String getId();

    /** @return a value kept in the session, or null */
    Object getAttribute(String name);

    /** Keeps a value in the session. */
    void setAttribute(String name, Object value);

    /** @return the backend cookies kept for the client */
    List<Cookie> getEISCookies();

    /** Keeps the backend cookies, each replacing one of the same name, domain and path. */
    void addEISCookies(List<Cookie> cookies);

    /** Keeps a backend cookie. */
    void addEISCookie(String name, String value);

    /** Keeps a backend cookie with its path, domain and secure flag. */
    void addEISCookie(String name, String value, String path, String domain, boolean secure);
}
