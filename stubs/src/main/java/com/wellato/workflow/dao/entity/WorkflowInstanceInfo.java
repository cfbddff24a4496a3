package com.wellato.workflow.dao.entity;

import com.google.gson.JsonObject;

import java.util.List;

/*
 * Stand-in for the workflow engine's instance: a row of workflow_instance, with the step it is
 * paused at (none, or one) and the tasks it was read with.
 */
public class WorkflowInstanceInfo {

    private final Long id;
    private final String instanceGuid;
    private final String status;
    private final List<String> pausedTasks;
    private final JsonObject workflowContext;
    private final List<WorkflowTaskInfo> taskInfos;

    public WorkflowInstanceInfo(Long id, String instanceGuid, String status, List<String> pausedTasks,
            JsonObject workflowContext, List<WorkflowTaskInfo> taskInfos) {
        this.id = id;
        this.instanceGuid = instanceGuid;
        this.status = status;
        this.pausedTasks = pausedTasks;
        this.workflowContext = workflowContext;
        this.taskInfos = taskInfos;
    }

    public Long getId() {
        return id;
    }

    public String getInstanceGuid() {
        return instanceGuid;
    }

    /** @return a {@link com.wellato.workflow.dao.WorkflowInstanceStatus} name */
    public String getStatus() {
        return status;
    }

    /** @return the ids of the steps the instance waits at, empty when it waits at none */
    public List<String> getPausedTasks() {
        return pausedTasks;
    }

    public JsonObject getWorkflowContext() {
        return workflowContext;
    }

    public List<WorkflowTaskInfo> getTaskInfos() {
        return taskInfos;
    }
}
