package com.solvavo.middleware.connectors;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.registry.impl.ServiceMetadata;
import com.solvavo.middleware.services.ServiceDelegate;
import com.wellato.adapter.model.Context;

import java.util.Map;

/**
 * Runs a service and reports its result to the handler of the context.
 */
public interface AsyncConnector {

    void executeAsync(ServiceMetadata serviceMetadata, DataControllerRequest request, DataControllerResponse response,
            Context parentContext, Map<String, Object> config);

    void setServiceDelegate(ServiceDelegate serviceDelegate);
}
