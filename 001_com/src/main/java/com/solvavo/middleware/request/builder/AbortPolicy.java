package com.solvavo.middleware.request.builder;

/*
 * @ Description: policy holder
 */
public interface AbortPolicy {
    /*
     * @ Description: Can Process further request or need to abort
     */
    boolean canProcessRequest(ObjectServiceResponseData responseRows, Row requestRow);

    /*
     * @ Description: If failed need to handle something here
     */
    void processFailedResponse(ObjectServiceResponseData responseRows, Row requestRow);
}
