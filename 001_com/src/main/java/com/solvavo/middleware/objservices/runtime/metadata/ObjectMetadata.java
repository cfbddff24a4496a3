package com.solvavo.middleware.objservices.runtime.metadata;

import java.util.HashMap;
import java.util.Map;

/**
 * An object of an object service: its name, fields and child objects.
 */
public class ObjectMetadata {

    private final String name;
    private final Map<String, FieldMetadata> fieldMetadataMap = new HashMap<>();
    private final Map<String, Object> supportedObjectHierarchy = new HashMap<>();

    public ObjectMetadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** @return the fields by name */
    public Map<String, FieldMetadata> getFieldMetadataMap() {
        return fieldMetadataMap;
    }

    /** @return the child objects allowed per action */
    public Map<String, ?> getSupportedObjectHierarchy() {
        return supportedObjectHierarchy;
    }
}
