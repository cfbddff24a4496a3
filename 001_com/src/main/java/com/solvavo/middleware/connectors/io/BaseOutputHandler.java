/*
 * Adds the backend's HTTP status from the response to the result as an int-typed param named
 * httpStatusCode, leaving everything else in the result untouched.
 */
package com.solvavo.middleware.connectors.io;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.registry.vo.Service;

/**
 * The default output handler: the result gets the backend's HTTP status as httpStatusCode.
 */
public class BaseOutputHandler implements IServiceOutputHandler {

    @Override
    public void processOutput(Service service, DataControllerRequest request, DataControllerResponse response,
            Result result) throws ConnectorException {
        // String.valueOf turns a numeric status such as 404 into the text "404" that the param
        // holds.
        result.setParam(new Param("httpStatusCode", String.valueOf(response.getStatusCode()), "int"));
    }
}
