package com.solvavo.middleware.api;

import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the operation data of a request; a missing version is the app's runtime version.
 */
public class OperationDataBuilderImpl {

    private final AppCache appCache;
    private String serviceId;
    private String operationId;
    private String version;

    /** @param appCache the tenant's apps; @param httpMethod the request's method */
    public OperationDataBuilderImpl(AppCache appCache, String httpMethod) {
        this.appCache = appCache;
    }

    public OperationDataBuilderImpl withServiceId(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public OperationDataBuilderImpl withOperationId(String operationId) {
        this.operationId = operationId;
        return this;
    }

    public OperationDataBuilderImpl withVersion(String version) {
        this.version = version;
        return this;
    }

    /** @return the operation data; never throws */
    public OperationData buildQuietly() {
        String runtimeVersion = StringUtils.isBlank(version) && appCache != null
                ? MiddlewareUtils.getRuntimeVersion(appCache, serviceId) : version;
        return new OperationData(serviceId, operationId, runtimeVersion);
    }
}
