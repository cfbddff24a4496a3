package com.solvavo.middleware.connectors;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.services.ServiceDelegate;

/**
 * Runs a service of one type.
 */
public interface Connector {

    /** @return the service's result for the request */
    Result execute(Service service, DataControllerRequest request, DataControllerResponse response)
            throws ConnectorException;

    /** Tells the connector the processor it runs for; the connectors here need none. */
    default void setCallingProcessor(ServiceDelegate serviceDelegate) {
    }
}
