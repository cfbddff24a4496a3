package com.wellato.adapter.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/*
 * Stand-in for the adapter library's entity: field values, related entities and the operation to
 * apply to it.
 */
public class Entity {

    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final Map<String, EntityList> relatedEntities = new LinkedHashMap<>();
    private String opCode;

    public Object getFieldValue(String name) {
        return fields.get(name);
    }

    public void setFieldValue(String name, Object value) {
        fields.put(name, value);
    }

    public Set<String> getFieldNames() {
        return fields.keySet();
    }

    public EntityList getRelatedEntities(String name) {
        return relatedEntities.get(name);
    }

    public void setRelatedEntities(String name, EntityList entities) {
        relatedEntities.put(name, entities);
    }

    public Map<String, EntityList> getRelatedEntityMap() {
        return relatedEntities;
    }

    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }
}
