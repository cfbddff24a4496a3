/*
 * Gathers each name of an enumeration, with the value the function gives for it, into a new map.
 */
package com.solvavo.middleware.utilities;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Enumeration helpers.
 */
public final class Enumerations {

    private Enumerations() {
    }

    /** @return a map of each name to its value */
    public static Map<String, Object> toMap(Enumeration<String> names, Function<String, Object> valueOf) {
        // A repeated name overwrites its earlier entry. A null value is kept, since HashMap allows
        // null values.
        Map<String, Object> map = new HashMap<>();
        // Consumes the enumeration, which cannot be walked again.
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            map.put(name, valueOf.apply(name));
        }
        return map;
    }
}
