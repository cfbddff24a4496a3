/*
 * Wraps one JSON primitive of an uploaded row as a node primitive. Its field metadata is set after
 * construction, and it has no operation strategy.
 */
package com.solvavo.middleware.request.builder;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.solvavo.middleware.objservices.runtime.metadata.FieldMetadata;
import com.wellato.mapper.model.NodePrimitive;

/**
 * A value of an uploaded row.
 */
public class RowPrimitive implements NodePrimitive, RowElement<FieldMetadata> {

    private final JsonPrimitive jsonPrimitive;
    /**
     * Null until setMetadata is called.
     */
    private FieldMetadata metadata;

    /** @param jsonPrimitive the value */
    public RowPrimitive(JsonPrimitive jsonPrimitive) {
        this.jsonPrimitive = jsonPrimitive;
    }

    public void setMetadata(FieldMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public FieldMetadata getMetadata() {
        return metadata;
    }

    @Override
    public JsonElement getJsonElement() {
        return jsonPrimitive;
    }

    @Override
    public Object getValue() {
        // Every value comes back as text: a JSON number 5 gives "5" and true gives "true".
        return jsonPrimitive.getAsString();
    }

    @Override
    public OperationStrategy getStrategy() {
        // Values never carry a strategy; callers get null.
        return null;
    }
}
