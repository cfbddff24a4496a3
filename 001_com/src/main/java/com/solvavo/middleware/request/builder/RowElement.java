package com.solvavo.middleware.request.builder;

import com.google.gson.JsonElement;
import com.wellato.mapper.model.NodeElement;

/**
 * An element of an uploaded row (row, list of rows or value) with its metadata.
 *
 * @param <M> the metadata type
 */
public interface RowElement<M> extends NodeElement {

    /** @return the element's metadata */
    M getMetadata();

    /** @return the element's JSON */
    JsonElement getJsonElement();

    /** @return the strategy of the row's operation, or null */
    OperationStrategy getStrategy();
}
