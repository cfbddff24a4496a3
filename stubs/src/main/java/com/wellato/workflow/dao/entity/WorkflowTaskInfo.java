package com.wellato.workflow.dao.entity;

/*
 * Stand-in for the workflow engine's task of an instance: the id of its step.
 */
public class WorkflowTaskInfo {

    private final String taskId;

    public WorkflowTaskInfo(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
