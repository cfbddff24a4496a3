/*
 * Post-processes update rows and reuses the create strategy's child handling. afterProcessing
 * takes the input row's own primary key and object name and hands them to processHierarchy.
 * processHierarchy looks up the object's metadata, refreshes the checksum on the response row for
 * that key, and then processes child rows against the response JSON.
 */
package com.solvavo.middleware.request.builder;

import com.google.gson.JsonObject;
import com.solvavo.middleware.objservices.metadata.SupportedObjectDto;
import com.solvavo.middleware.objservices.runtime.metadata.ObjectMetadata;
import com.solvavo.middleware.objservices.runtime.request.PrimaryKey;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @see Row
 *
 */
public class UpdateOperationStrategy extends CreateOperationStrategy {

    private static final Logger LOGGER = LogManager.getLogger(UpdateOperationStrategy.class);

    @Override
    public void afterProcessing(Row inputRow, Row responseRow, InputPayloadMetadata inputPayloadMetadata, ApplicationMetadata appMetadata) {
        LOGGER.debug(" Inside afterProcessing()");
        String objectName = getObjectName(inputRow);
        processHierarchy(inputRow, inputRow.getMetadata().getPrimaryKey(), responseRow, objectName, inputPayloadMetadata, appMetadata);
    }

    @Override
    public void processHierarchy(Row inputRow, PrimaryKey requestPrimeryKey, Row responseRow, String objectName, InputPayloadMetadata inputPayloadMetadata,
                                  ApplicationMetadata appMetadata) {
        // getAsJsonObject throws IllegalStateException when the response row's element is not a
        // JSON object.
        JsonObject responseJson = responseRow.getJsonElement().getAsJsonObject();

        ObjectMetadata objectMetadata = appMetadata.getObjectMetadata(objectName);

        // The hierarchy entry is chosen by the input row's action and cast to SupportedObjectDto;
        // a missing entry passes null on to processChildHierarchy.
        SupportedObjectDto supportedObjectDto = (SupportedObjectDto) objectMetadata.getSupportedObjectHierarchy().get(inputRow.getMetadata().getAction());

        RowUtil.updateChecksumInResponseRowWithPrimeryKey(objectMetadata.getName(), requestPrimeryKey, responseRow, inputPayloadMetadata);
        processChildHierarchy(inputRow, inputPayloadMetadata, responseJson, appMetadata, supportedObjectDto);

    }
}
