package com.wellato.adapter.model;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the adapter library's request context.
 */
public class Context {

    private final Map<String, Object> values = new HashMap<>();

    public Map<String, Object> getValues() {
        return values;
    }
}
