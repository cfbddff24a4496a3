package com.wellato.workflow.dao;

/*
 * Stand-in for the workflow engine's states of an instance.
 */
public enum WorkflowInstanceStatus {
    ACTIVE, COMPLETED, FAILED, TERMINATED
}
