package com.wellato.workflow.controller;

import com.wellato.component.GlobalContext;
import com.wellato.mapper.model.Node;
import com.wellato.workflow.dao.entity.WorkflowInstanceInfo;
import com.wellato.workflow.manager.WorkflowService;

/*
 * Stand-in for the workflow engine's run request: what the controller event carries. Made with
 * the node first for a run off a request (its instance guid), or with the global context first for
 * a run from a given element of a stored instance.
 */
public class WorkflowEventContext {

    private final WorkflowService workflowService;
    private final Node workflowNode;
    private final GlobalContext globalContext;
    private final WorkflowInstanceInfo instanceInfo;
    private final String instanceGuid;
    private final String workflowNodeElementId;
    private final LogData logData;

    /** A run of the workflow for the instance guid; instanceInfo null starts a new instance. */
    public WorkflowEventContext(WorkflowService workflowService, Node workflowNode, GlobalContext globalContext,
            WorkflowInstanceInfo instanceInfo, String instanceGuid, LogData logData) {
        this(workflowService, workflowNode, globalContext, instanceInfo, instanceGuid, null, logData);
    }

    /** A run of the stored instance from the element. */
    public WorkflowEventContext(WorkflowService workflowService, GlobalContext globalContext, Node workflowNode,
            WorkflowInstanceInfo instanceInfo, String workflowNodeElementId, LogData logData) {
        this(workflowService, workflowNode, globalContext, instanceInfo, instanceInfo.getInstanceGuid(),
                workflowNodeElementId, logData);
    }

    private WorkflowEventContext(WorkflowService workflowService, Node workflowNode, GlobalContext globalContext,
            WorkflowInstanceInfo instanceInfo, String instanceGuid, String workflowNodeElementId, LogData logData) {
        this.workflowService = workflowService;
        this.workflowNode = workflowNode;
        this.globalContext = globalContext;
        this.instanceInfo = instanceInfo;
        this.instanceGuid = instanceGuid;
        this.workflowNodeElementId = workflowNodeElementId;
        this.logData = logData;
    }

    public WorkflowService getWorkflowService() {
        return workflowService;
    }

    public Node getWorkflowNode() {
        return workflowNode;
    }

    public GlobalContext getGlobalContext() {
        return globalContext;
    }

    public WorkflowInstanceInfo getInstanceInfo() {
        return instanceInfo;
    }

    public String getInstanceGuid() {
        return instanceGuid;
    }

    /** @return the element to run from, or null for a run off a request */
    public String getWorkflowNodeElementId() {
        return workflowNodeElementId;
    }

    public LogData getLogData() {
        return logData;
    }
}
