package com.solvavo.middleware.objservices.runtime.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The primary key values of a row.
 */
public class PrimaryKey {

    private final Map<String, Object> pkValues = new LinkedHashMap<>();

    /** @return the values by field name */
    public Map<String, Object> getPkValues() {
        return pkValues;
    }
}
