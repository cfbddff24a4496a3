/*
 * Abort policy that stops later rows once any row has failed. processFailedResponse records the
 * failing row and adds its error to the response data. canProcessRequest then refuses each
 * following row with an abort error naming the failed row's id.
 */
package com.solvavo.middleware.request.builder;

import com.google.gson.JsonObject;
import com.solvavo.middleware.exceptions.Opstatus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * @ Description: Policy that will call to abort further client service call to server if errors occurred.
 */

public class AbortOnError extends AbstractAbortPolicy {
    private static final Logger LOGGER = LogManager.getLogger(AbortOnError.class);

    @Override
    public boolean canProcessRequest(ObjectServiceResponseData objectServiceResponseData,
                                     Row currentRow) {
        LOGGER.debug("Entered into canProcessRequest().");

        // Once a failure is recorded, every later row is rejected, and each rejection also
        // increments the failure count. One failure followed by three rows therefore yields four
        // failed entries.
        if (objectServiceResponseData.isAnyRecordFailed()) {
            RowMetadata metadata =  objectServiceResponseData.getLastFailedRecord().getMetadata();
            Object rowId = metadata.getRowId();
            String errorMessage = Opstatus.OBJECT_SERVICES_CLIENT_ROW_ENTITY_ABORT.getMessage(rowId);
            JsonObject responseJson = RowUtil.getFailedErrorJson(objectServiceResponseData,
                    currentRow, errorMessage, Opstatus.OBJECT_SERVICES_CLIENT_ROW_ENTITY_ABORT.getCode());
            objectServiceResponseData.updateResponseRecordsAndIncrementFailureCount(responseJson,currentRow.getMetadata().getObjectName());
            return false;
        }
        return true;
    }

    @Override
    public void processFailedResponse(ObjectServiceResponseData objectServiceResponseData, Row requestRow) {
        LOGGER.debug("Entered into processFailedResponse().");

        // The failed row is stored so that later canProcessRequest calls can name its rowId.
        objectServiceResponseData.setLastFailedRecord(requestRow);
        JsonObject responseJson = RowUtil.getFailedErrorJson(objectServiceResponseData,
                requestRow,
                requestRow.getMetadata().getErrMsg(),
                requestRow.getMetadata().getOpstatus().longValue());
        objectServiceResponseData.updateResponseRecordsAndIncrementFailureCount(responseJson,requestRow.getMetadata().getObjectName());
    }
}
