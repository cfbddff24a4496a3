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
    private String rowId;
    private String errMsg;
    private Long opstatus;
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

    public void setPrimaryKey(PrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /** @return the client's id of the row, or null */
    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    /** @return why the row failed, or null */
    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /** @return the row's opstatus, or null before it was answered */
    public Long getOpstatus() {
        return opstatus;
    }

    public void setOpstatus(Long opstatus) {
        this.opstatus = opstatus;
    }

    /** @return the object's name, else the row's name in its parent */
    public String getObjectName() {
        return objectMetadata != null ? objectMetadata.getName() : name;
    }
}
