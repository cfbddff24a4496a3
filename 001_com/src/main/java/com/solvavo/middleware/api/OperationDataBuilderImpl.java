package com.solvavo.middleware.api;

import com.solvavo.middleware.registry.AppCache;

/**
 * Builds the operation data of a request.
 */
public class OperationDataBuilderImpl {

    /** @param appCache the tenant's apps; @param httpMethod the request's method */
    public OperationDataBuilderImpl(AppCache appCache, String httpMethod) {
    }

    public OperationDataBuilderImpl withServiceId(String serviceId) {
        return this;
    }

    public OperationDataBuilderImpl withOperationId(String operationId) {
        return this;
    }

    public OperationDataBuilderImpl withVersion(String version) {
        return this;
    }

    /** @return the operation data; never throws */
    public OperationData buildQuietly() {
        return new OperationData();
    }
}
