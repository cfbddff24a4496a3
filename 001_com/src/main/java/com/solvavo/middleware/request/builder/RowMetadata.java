package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.objservices.runtime.metadata.ObjectMetadata;
import com.solvavo.middleware.objservices.runtime.request.PrimaryKey;

/**
 * The metadata of a row: its object, its name in the parent, and the counts kept while it is
 * answered.
 */
public class RowMetadata {

    private final ObjectMetadata objectMetadata;
    private final String name;
    private int numberOfColumnsInResponse;
    private PrimaryKey primaryKey;
    private String action;
    private RowProcessingStrategy rowSummaryStrategy = new RowProcessingStrategy() {
        @Override
        public void beforeAddingRowListToRow(Row row, RowList rowList) {
        }

        @Override
        public void beforeAddingRowPrimitiveToRow(String key, Row row, com.wellato.mapper.model.NodePrimitive value) {
        }
    };

    /** @param objectMetadata the row's object; @param name its name in the parent */
    public RowMetadata(ObjectMetadata objectMetadata, String name) {
        this.objectMetadata = objectMetadata;
        this.name = name;
    }

    public ObjectMetadata getObjectMetadata() {
        return objectMetadata;
    }

    public RowProcessingStrategy getRowSummaryStrategy() {
        return rowSummaryStrategy;
    }

    /** Counts one more typed column in the response. */
    public void incrementNumberOfColumnsInResponse() {
        numberOfColumnsInResponse++;
    }

    public PrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public String getAction() {
        return action;
    }

    /** @return the object's name, else the row's name in its parent */
    public String getObjectName() {
        return objectMetadata != null ? objectMetadata.getName() : name;
    }
}
