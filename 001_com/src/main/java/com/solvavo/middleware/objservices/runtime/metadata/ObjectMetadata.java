package com.solvavo.middleware.objservices.runtime.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An object of an object service: its name, fields and child objects.
 */
public class ObjectMetadata {

    private final String name;
    private final Map<String, FieldMetadata> fieldMetadataMap = new HashMap<>();
    private final Map<String, Object> supportedObjectHierarchy = new HashMap<>();
    private final List<String> primaryKeys = new ArrayList<>();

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

    /** @return the names of the primary key fields, in order */
    public List<String> getPrimaryKeys() {
        return primaryKeys;
    }

    /** @return the field a workflow runs on, or null */
    public FieldMetadata getWorkflowField() {
        return fieldMetadataMap.values().stream().filter(FieldMetadata::isWorkflowField).findFirst().orElse(null);
    }

    /** @return the child objects allowed per action */
    public Map<String, ?> getSupportedObjectHierarchy() {
        return supportedObjectHierarchy;
    }
}
