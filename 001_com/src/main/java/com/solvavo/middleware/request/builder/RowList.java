/*
 * Wraps a JSON array of child rows as a node list of an uploaded row. Its row metadata is set
 * after construction, and the list has no operation strategy of its own.
 */
package com.solvavo.middleware.request.builder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.wellato.mapper.model.NodeList;

/**
 * A list of rows of an uploaded row.
 */
public class RowList implements NodeList, RowElement<RowMetadata> {

    private final JsonArray jsonArray;
    /**
     * Null until setMetadata is called.
     */
    private RowMetadata metadata;

    /** @param jsonArray the rows */
    public RowList(JsonArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public void setMetadata(RowMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public RowMetadata getMetadata() {
        return metadata;
    }

    @Override
    public JsonElement getJsonElement() {
        return jsonArray;
    }

    @Override
    public OperationStrategy getStrategy() {
        // A list never carries a strategy, so callers asking for one must handle null.
        return null;
    }
}
