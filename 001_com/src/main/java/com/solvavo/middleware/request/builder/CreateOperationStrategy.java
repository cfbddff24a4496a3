package com.solvavo.middleware.request.builder;

import com.google.gson.JsonObject;
import com.solvavo.middleware.objservices.metadata.SupportedObjectDto;
import com.solvavo.middleware.objservices.runtime.request.PrimaryKey;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;

/**
 * The strategy of a create (and of the operations without their own): the response row keeps the
 * primary key of the created row.
 */
public class CreateOperationStrategy implements OperationStrategy {

    @Override
    public void afterProcessing(Row inputRow, Row responseRow, InputPayloadMetadata inputPayloadMetadata,
            ApplicationMetadata appMetadata) {
        processHierarchy(inputRow, responseRow.getMetadata().getPrimaryKey(), responseRow, getObjectName(inputRow),
                inputPayloadMetadata, appMetadata);
    }

    @Override
    public void processHierarchy(Row inputRow, PrimaryKey requestPrimeryKey, Row responseRow, String objectName,
            InputPayloadMetadata inputPayloadMetadata, ApplicationMetadata appMetadata) {
        RowUtil.updateChecksumInResponseRowWithPrimeryKey(objectName, requestPrimeryKey, responseRow,
                inputPayloadMetadata);
    }

    /** @return the object name of the row */
    protected String getObjectName(Row row) {
        return row.getMetadata().getObjectName();
    }

    /** Processes the child rows the object's hierarchy allows; none are kept apart here. */
    protected void processChildHierarchy(Row inputRow, InputPayloadMetadata inputPayloadMetadata,
            JsonObject responseJson, ApplicationMetadata appMetadata, SupportedObjectDto supportedObjectDto) {
    }
}
