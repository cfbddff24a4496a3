package com.wellato.mapper.registry.vo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for the mapper library's named functions of an app.
 */
public class Functions {

    private final Map<String, String> functions = new ConcurrentHashMap<>();

    public Map<String, String> getFunctions() {
        return functions;
    }
}
