package com.solvavo.middleware.core.request;

import com.solvavo.middleware.common.AbstractResponseWrapper;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The server's request wrapper: knows its response wrapper, the cache id the client sent, and
 * hands out the http session as an {@link MWManagedSession} that tracks the attributes the request
 * changes.
 */
public abstract class AbstractRequestWrapper extends HttpServletRequestWrapper {

    /** Name of the cookie that carries the client's cache id. */
    public static final String CACHEID = "cacheid";

    private AbstractResponseWrapper response;
    private MWManagedSession managedSession;

    protected AbstractRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    /** @return the cache id of the client's cacheid cookie, or null */
    public String getCacheIdFromClient() {
        Cookie[] cookies = getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (CACHEID.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public void setResponse(AbstractResponseWrapper response) {
        this.response = response;
    }

    /** Forgets the response and the session of this request once it is served. */
    public void cleanup() {
        response = null;
        managedSession = null;
    }

    @Override
    public HttpSession getSession() {
        return getSession(true);
    }

    @Override
    public HttpSession getSession(boolean create) {
        HttpSession session = super.getSession(create);
        if (session == null || session instanceof MWManagedSession) {
            return session;
        }
        if (managedSession == null || !managedSession.wraps(session)) {
            managedSession = new MWManagedSession(session);
        }
        return managedSession;
    }
}
