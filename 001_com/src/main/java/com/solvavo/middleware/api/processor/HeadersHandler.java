package com.solvavo.middleware.api.processor;

import java.util.Collection;

/**
 * Headers that custom code adds to a request.
 */
public interface HeadersHandler {

    /** @return the header names */
    Collection<String> getHeaderNames();

    /** @return the header's value, or null */
    String getHeader(String name);
}
