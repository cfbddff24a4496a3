package com.solvavo.middleware.request.builder;

/**
 * The base of the abort policies of a bulk upload; on its own it goes on after a failed row:
 * every row is processed, and a failed one is answered with its error.
 */
public abstract class AbstractAbortPolicy implements AbortPolicy {

    @Override
    public boolean canProcessRequest(ObjectServiceResponseData responseRows, Row requestRow) {
        return true;
    }

    @Override
    public void processFailedResponse(ObjectServiceResponseData responseRows, Row requestRow) {
        RowMetadata metadata = requestRow.getMetadata();
        responseRows.updateResponseRecordsAndIncrementFailureCount(RowUtil.getFailedErrorJson(responseRows,
                requestRow, metadata.getErrMsg(), metadata.getOpstatus()), metadata.getObjectName());
    }
}
