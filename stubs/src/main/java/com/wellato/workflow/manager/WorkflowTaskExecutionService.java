package com.wellato.workflow.manager;

import com.solvavo.middleware.exceptions.MiddlewareException;
import com.wellato.workflow.exception.WorkflowException;

/*
 * Stand-in for the workflow engine's service that the host implements to rerun a failed task.
 */
public interface WorkflowTaskExecutionService {

    /** Runs the instance of the audited task again from that task. */
    void retryWorkflowFromFailedTask(Long workflowTaskId) throws WorkflowException, MiddlewareException;
}
