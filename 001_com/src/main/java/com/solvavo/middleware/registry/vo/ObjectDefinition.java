package com.solvavo.middleware.registry.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An object of an app's definition: its name, primary key fields, params (e.g. offline), fields,
 * and the service each operation (get, create, update, partialupdate, delete, ...) is mapped to.
 */
public class ObjectDefinition {

    private String name;
    private List<String> key = new ArrayList<>();
    private Map<String, String> params = new LinkedHashMap<>();
    private List<Field> fields = new ArrayList<>();
    private Map<String, Operationmapping> operations = new HashMap<>();

    public String getName() {
        return name;
    }

    public List<String> getKey() {
        return key;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public List<Field> getFields() {
        return fields;
    }

    public Map<String, Operationmapping> getOperations() {
        return operations;
    }

    /** A field: its name, data type and params (the names of FieldParamEnum, e.g. nullable). */
    public static class Field {

        private String name;
        private String datatype;
        private Map<String, String> params = new LinkedHashMap<>();

        public String getName() {
            return name;
        }

        public String getDatatype() {
            return datatype;
        }

        public Map<String, String> getParams() {
            return params;
        }
    }
}
