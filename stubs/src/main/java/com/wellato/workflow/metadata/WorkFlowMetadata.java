package com.wellato.workflow.metadata;

import com.wellato.workflow.manager.WorkflowService;

/*
 * Stand-in for the workflow engine's metadata of one workflow: its name and the service that runs it.
 */
public class WorkFlowMetadata {

    private final String workflowName;
    private final WorkflowService service;

    public WorkFlowMetadata(String workflowName, WorkflowService service) {
        this.workflowName = workflowName;
        this.service = service;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public WorkflowService getService() {
        return service;
    }
}
