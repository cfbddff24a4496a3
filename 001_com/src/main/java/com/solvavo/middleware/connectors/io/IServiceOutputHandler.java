package com.solvavo.middleware.connectors.io;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.registry.vo.Service;

/**
 * Turns a backend response into the middleware Result; implementations fill the passed result
 * rather than returning a new one.
 */
public interface IServiceOutputHandler {

    /**
     * Method to process the output and build the MW Result object
     * 
     * @param service
     * @param request
     * @param response
     * @param result
     * @throws ConnectorException
     */
    public void processOutput(Service service, DataControllerRequest request,
            DataControllerResponse response, Result result)
            throws ConnectorException;

}
