/*
 * Wraps a container session. Each read and lifecycle call is passed straight through, while each
 * set or remove is applied to it and also recorded. The record lets the changes since
 * resetTrackedAttributes be replayed onto another map through updateTrackedAttributesToMap.
 */
package com.solvavo.middleware.core.request;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/**
 * An http session that remembers which attributes were set or removed since the last reset, so
 * that only those changes are applied to a session kept elsewhere.
 */
@SuppressWarnings("deprecation")
public class MWManagedSession implements HttpSession {

    private final HttpSession session;
    /**
     * A name is in at most one of these two collections, because each tracking step adds it to one
     * and drops it from the other.
     */
    private final Map<String, Object> setAttributes = new HashMap<>();
    private final Set<String> removedAttributes = new HashSet<>();

    /** @param session the container's session */
    public MWManagedSession(HttpSession session) {
        this.session = session;
    }

    boolean wraps(HttpSession httpSession) {
        // Compares by identity, not equals; AbstractRequestWrapper uses it to keep one wrapper per
        // container session.
        return session == httpSession;
    }

    /** Forgets the changes tracked so far. */
    public void resetTrackedAttributes() {
        setAttributes.clear();
        removedAttributes.clear();
    }

    /** Applies the tracked changes to the map: set attributes are put, removed ones removed. */
    public void updateTrackedAttributesToMap(Map<String, Object> attributes) {
        attributes.putAll(setAttributes);
        // The two collections never share a name, so the order of these steps does not matter. For
        // example, set a=1, remove a, set b=2, then apply to {a=0, c=3}, which gives {c=3, b=2}.
        removedAttributes.forEach(attributes::remove);
    }

    @Override
    public void setAttribute(String name, Object value) {
        session.setAttribute(name, value);
        // A null value counts as a removal, just as setAttribute with null does on the container
        // session.
        if (value == null) {
            removeTracked(name);
        } else {
            setAttributes.put(name, value);
            removedAttributes.remove(name);
        }
    }

    @Override
    public void removeAttribute(String name) {
        session.removeAttribute(name);
        removeTracked(name);
    }

    private void removeTracked(String name) {
        setAttributes.remove(name);
        removedAttributes.add(name);
    }

    @Override
    public void putValue(String name, Object value) {
        // The deprecated value methods go through the tracked ones, so their changes are recorded
        // too.
        setAttribute(name, value);
    }

    @Override
    public void removeValue(String name) {
        removeAttribute(name);
    }

    @Override
    public Object getAttribute(String name) {
        // Reads come from the container session and not from the tracked map, so they also see
        // values set before the last reset.
        return session.getAttribute(name);
    }

    @Override
    public Object getValue(String name) {
        return session.getAttribute(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        return session.getAttributeNames();
    }

    @Override
    public String[] getValueNames() {
        return session.getValueNames();
    }

    @Override
    public long getCreationTime() {
        return session.getCreationTime();
    }

    @Override
    public String getId() {
        return session.getId();
    }

    @Override
    public long getLastAccessedTime() {
        return session.getLastAccessedTime();
    }

    @Override
    public ServletContext getServletContext() {
        return session.getServletContext();
    }

    @Override
    public void setMaxInactiveInterval(int interval) {
        session.setMaxInactiveInterval(interval);
    }

    @Override
    public int getMaxInactiveInterval() {
        return session.getMaxInactiveInterval();
    }

    @Override
    public javax.servlet.http.HttpSessionContext getSessionContext() {
        return session.getSessionContext();
    }

    @Override
    public void invalidate() {
        // Tracked changes are kept after invalidation; only resetTrackedAttributes clears them.
        session.invalidate();
    }

    @Override
    public boolean isNew() {
        return session.isNew();
    }
}
