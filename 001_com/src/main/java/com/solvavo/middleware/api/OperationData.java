package com.solvavo.middleware.api;

/**
 * The service, operation and version a request is for.
 */
public class OperationData {

    private final String serviceId;
    private final String operationId;
    private final String version;

    OperationData(String serviceId, String operationId, String version) {
        this.serviceId = serviceId;
        this.operationId = operationId;
        this.version = version;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getOperationId() {
        return operationId;
    }

    public String getVersion() {
        return version;
    }
}
