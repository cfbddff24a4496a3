/*
 * A map-backed session that stands in for a container session. The constructor seeds KCOOKIE with
 * a SynchronizedSerializableList so the inherited cookie methods have a list to lock on. An
 * optional listener is told about each later setAttribute call. Creation time, last access and max
 * interval are fixed at zero, the id is constant, and invalidate and setMaxInactiveInterval do
 * nothing.
 */
package com.solvavo.middleware.session.impl;

import com.solvavo.middleware.utilities.SynchronizedSerializableList;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.function.BiConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * In-memory Session implementation backed by a map.
 */

public class SessionImpl extends AbstractSessionImpl{

    private static final Logger LOGGER = LogManager.getLogger(SessionImpl.class);
    private static final long serialVersionUID = 3977722213267289288L;
    private final HashMap<String, Object> session = new HashMap<>();
    private BiConsumer<String, Object> testSessionAttributeListener;

    public SessionImpl() {
        super();
        // Must run before any cookie method, because getCookiesCore casts this attribute and locks
        // on it.
        this.setAttribute(KCOOKIE, new SynchronizedSerializableList());
    }

    public SessionImpl(BiConsumer<String, Object> sessionAttributeListener) {
        this();
        // Assigned after this() has finished, so the seeded KCOOKIE list is never reported to the
        // listener.
        this.testSessionAttributeListener = sessionAttributeListener;
    }

    public Object getAttribute(String name) {
        return this.session.get(name);
    }

    public long getCreationTime() {
        return 0L;
    }

    public String getId() {
        return "sessionID";
    }

    public long getLastAccessedTime() {
        return 0L;
    }

    public Enumeration<String> getAttributeNames() {
        if (session == null) {
            return Collections.emptyEnumeration();
        } else {
            return Collections.enumeration(session.keySet());
        }
    }

    public long getMaxInactiveInterval() {
        return 0L;
    }

    public void invalidate() {}

    public void removeAttribute(String name) {
        this.session.remove(name);
    }

    public void setAttribute(String name, Object value) {
        // The listener sees the name and value before they are stored; a null value is stored as a
        // mapping to null.
        if (testSessionAttributeListener != null) {
            LOGGER.debug("Adding the session parameter [{} : {}] into the test response", name, value);
            testSessionAttributeListener.accept(name, value);
        }
        this.session.put(name, value);
    }

    public void setMaxInactiveInterval(int interval) {}

    public boolean containsKey(String key) {
        // Returns false for a null key without consulting the map.
        return key != null && session.containsKey(key);
    }

}
