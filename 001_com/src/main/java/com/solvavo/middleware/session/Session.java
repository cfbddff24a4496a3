package com.solvavo.middleware.session;

/**
 * A client's session.
 */
public interface Session {

    /** @return the session's id */
    String getId();

    /** @return a value kept in the session, or null */
    Object getAttribute(String name);
}
