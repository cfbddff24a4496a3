package com.wellato.workflow.controller;

/*
 * Stand-in for the workflow engine's log identifiers of a run: request, service, operation,
 * workflow, instance and tenant.
 */
public class LogData {

    private final String requestId;
    private final String serviceName;
    private final String operation;
    private final String workflowName;
    private final String instanceGuid;
    private final String tenantId;

    public LogData(String requestId, String serviceName, String operation, String workflowName, String instanceGuid,
            String tenantId) {
        this.requestId = requestId;
        this.serviceName = serviceName;
        this.operation = operation;
        this.workflowName = workflowName;
        this.instanceGuid = instanceGuid;
        this.tenantId = tenantId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getOperation() {
        return operation;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public String getInstanceGuid() {
        return instanceGuid;
    }

    public String getTenantId() {
        return tenantId;
    }
}
