package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.objservices.runtime.request.PrimaryKey;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;

/**
 * What an object operation does to a row once the backend answered.
 */
public interface OperationStrategy {

    /** Completes the response row from the input row. */
    void afterProcessing(Row inputRow, Row responseRow, InputPayloadMetadata inputPayloadMetadata,
            ApplicationMetadata appMetadata);

    /** Processes the row's child rows. */
    void processHierarchy(Row inputRow, PrimaryKey requestPrimeryKey, Row responseRow, String objectName,
            InputPayloadMetadata inputPayloadMetadata, ApplicationMetadata appMetadata);
}
