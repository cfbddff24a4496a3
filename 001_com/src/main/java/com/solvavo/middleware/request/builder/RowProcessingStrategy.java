package com.solvavo.middleware.request.builder;

import com.wellato.mapper.model.NodePrimitive;

/**
 * Called as values are added to a response row.
 */
public interface RowProcessingStrategy {

    /** Before a list is added to the row. */
    void beforeAddingRowListToRow(Row row, RowList rowList);

    /** Before a value is added to the row under the key. */
    void beforeAddingRowPrimitiveToRow(String key, Row row, NodePrimitive value);
}
