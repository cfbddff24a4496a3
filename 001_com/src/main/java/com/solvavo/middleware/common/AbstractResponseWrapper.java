package com.solvavo.middleware.common;

import com.solvavo.middleware.cache.CacheProperties;
import com.solvavo.middleware.core.request.AbstractRequestWrapper;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.lang3.StringUtils;

/**
 * The server's response wrapper: knows its request wrapper and sets the cache id cookie.
 */
public abstract class AbstractResponseWrapper extends HttpServletResponseWrapper {

    private AbstractRequestWrapper request;

    protected AbstractResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    public void setRequest(AbstractRequestWrapper request) {
        this.request = request;
    }

    /**
     * Sets the cookie with the request's cache id (attribute cacheid), on the path of the setting
     * cacheid.cookie.path (else the context path), secure when is.cacheid.cookie.secure is true.
     */
    public void addCacheIdCookie(AbstractRequestWrapper requestWrapper) {
        Cookie cookie = new Cookie(AbstractRequestWrapper.CACHEID, (String) requestWrapper.getAttribute("cacheid"));
        String path = CacheProperties.CACHEID_PATH.getFromConfig();
        cookie.setPath(StringUtils.isBlank(path) ? requestWrapper.getContextPath() + "/" : path);
        cookie.setSecure(CacheProperties.IS_CACHEID_COOKIE_SECURE.getFromConfig());
        cookie.setHttpOnly(true);
        addCookie(cookie);
    }
}
