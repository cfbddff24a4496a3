/*
 * Keeps a session's outgoing cookies in a list stored under the "KCookie" attribute, which
 * subclasses provide through getAttribute. Every add first removes any stored cookie with the same
 * identity (name, domain and path per CookieIdentityComparator) and then appends the new one
 * unless it has already expired. All changes happen while holding the list's monitor. Reads return
 * an unmodifiable snapshot copy. The list overload and the string overloads rebuild their input as
 * MWBasicClientCookie objects before storing them.
 */
package com.solvavo.middleware.session.impl;

import com.solvavo.middleware.cookie.impl.MWBasicClientCookie;
import com.solvavo.middleware.session.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieIdentityComparator;

/**
 * Implementation for Session class.
 **/
public abstract class AbstractSessionImpl implements Session {

    private static final long serialVersionUID = -1967176900863944419L;
    protected static final String KCOOKIE ="KCookie";

    /**
     * Ignores null and acts as replace-or-delete: a new cookie that is already expired removes the
     * stored one with the same identity and is not added back.
     */
    public void addEISCookie(Cookie cookie) {
        if (cookie !=null){
            List<Cookie> cookies = this.getCookiesCore();
            // The lock is reentrant, so removeEISCookieFromSession can take the same monitor
            // inside it; together the remove and the add are one atomic step.
            synchronized (cookies){
                this.removeEISCookieFromSession(cookie);
                final Date now =new Date();
                if (!cookie.isExpired(now)){
                    cookies.add(cookie);
                }
            }
        }
    }

    @Override
    public List<Cookie> getEISCookies() {
        final List<Cookie> cookies =this.getCookiesCore();
        synchronized (cookies){
            // Copies the list under the lock so callers can iterate without racing concurrent
            // adds; the returned view cannot be modified.
            return Collections.unmodifiableList(new ArrayList<>(cookies));
        }
    }

    /**
     * Matches on name only and returns the earliest match in list order; a replaced cookie moves
     * to the end. Returns null when nothing matches.
     */
    public Cookie getEISCookieByName(String name){
        for (Cookie cookie : this.getEISCookies()){
            if (StringUtils.equals(name, cookie.getName())){
                return cookie;
            }
        }
        return null;
    }

    /**
     * All three fields are compared null-safely, so a null path matches only cookies whose path is
     * also null.
     */
    public Cookie getEISCookieByName_Domain_Path (String name, String domain, String path){
        for (Cookie cookie: this.getEISCookies()){
            if (StringUtils.equals(name,cookie.getName())
                    && StringUtils.equals(domain,cookie.getDomain())
                    && StringUtils.equals(path,cookie.getPath())){
                return cookie;
            }
        }
        return null;
    }

    /**
     * A null list is ignored; each cookie is copied, keeping its comment and version, before it is
     * added.
     */
    @Override
    public void addEISCookies(final List<Cookie> cookies){
        if (cookies !=null){
            for (final Cookie cookie : cookies){
                this.addEISCookie(this.getMiddlewareCookie(cookie));
            }
        }
    }

    @Override
    public void addEISCookie(String name, String value){
        // Delegates with a null path and domain and secure set to false.
        this.addEISCookie(name, value,null,null,false);
    }
    @Override
    public void addEISCookie (final String name , final String value, final String path, final String domain, final boolean secure) {
        this.addEISCookie(name, value,path,domain, secure,null);
    }

    public void addEISCookie (final String name, final String value, final String path,
                              final String domain, final boolean secure, final Date expiryDate) {
        this.addEISCookie(this.getMiddlewareCookie(name, value, path, domain, secure, expiryDate));
    }

    /**
     * Removes at most one entry. This relies on addEISCookie keeping no more than one cookie per
     * identity.
     */
    public void removeEISCookieFromSession(Cookie cookie) {
        final CookieIdentityComparator identityComparator =new CookieIdentityComparator();
        final List<Cookie> cookies =this.getCookiesCore();
        synchronized (cookies){
            final Iterator<Cookie> it=cookies.iterator();
            while(it.hasNext()){
                final Cookie existingCookie = it.next();
                if (identityComparator.compare(cookie, existingCookie)==0){
                    it.remove();
                    break;
                }
            }
        }
    }

    public void removeEISCookiesFromSession(final List<Cookie> cookies){
        if (cookies !=null){
            for (final Cookie cookie: cookies){
                this.removeEISCookieFromSession(cookie);
            }
        }
    }

    /**
     * The subclass must have stored a List under KCOOKIE before any cookie method runs; every
     * method here locks on it.
     */
    @SuppressWarnings("unchecked")
    protected List<Cookie> getCookiesCore(){
        return (List<Cookie>)this.getAttribute(KCOOKIE);
    }

    /**
     * Copies the identity fields, flags, expiry, comment and version into a new
     * MWBasicClientCookie.
     */
    private MWBasicClientCookie getMiddlewareCookie (Cookie cookie) {
        final MWBasicClientCookie middlewareCookie = getMiddlewareCookie(cookie.getName(),
                cookie.getValue(),
                cookie.getPath(),
                cookie.getDomain(),
                cookie.isSecure(),
                cookie.getExpiryDate());
        middlewareCookie.setComment(cookie.getComment());
        middlewareCookie.setVersion(cookie.getVersion());
        return middlewareCookie;
    }

    private MWBasicClientCookie getMiddlewareCookie(final String name, final String value, final String path,
                                                    final String domain, final boolean secure, final Date expiryDate) {
        final MWBasicClientCookie cookie = new MWBasicClientCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath(path);
        cookie.setSecure(secure);
        cookie.setExpiryDate(expiryDate);
        return cookie;
    }
}
