package com.wellato.adapter.service.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Stand-in for the adapter library's named object of service data: its values by name (params,
 * objects and lists).
 */
public abstract class AbstractServiceObject {

    private String name;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
