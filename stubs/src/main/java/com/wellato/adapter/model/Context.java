package com.wellato.adapter.model;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the adapter library's request context.
 */
public class Context {

    private final Map<String, Object> values = new HashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /** @return the value under "handler" */
    public Object getHandler() {
        return values.get("handler");
    }

    /** @return the context under "parentContext" */
    public Context getParentContext() {
        return (Context) values.get("parentContext");
    }
}
