/*
 * Executor chosen when workflow is not enabled for the object; both steps only log a debug line
 * and leave the request untouched.
 */
package com.solvavo.middleware.appservices.workflow;

import com.wellato.component.GlobalContext;
import com.wellato.workflow.dao.entity.WorkflowInstanceInfo;
import com.wellato.workflow.exception.WorkflowException;
import com.solvavo.middleware.controller.DataControllerRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * No operation workflow executor in case workflow is not configured for the operation.
 */
public class NoopWorkflowExecutor implements WorkflowExecutor {

    private static final Logger LOGGER = LogManager.getLogger(NoopWorkflowExecutor.class);

    @Override
    public WorkflowInstanceInfo executePreWorkflow() throws WorkflowException {
        LOGGER.debug("Worflow is not configured. So skipping pre workflow.");
        // Null tells WorkflowFilter there is no instance; the filter passes it back into
        // executePostWorkflow, which ignores it.
        return null;
    }

    @Override
    public void executePostWorkflow(GlobalContext globalContext, WorkflowInstanceInfo workflowInstanceInfo,
            DataControllerRequest dcrRequest) throws WorkflowException {
        LOGGER.debug("Worflow is not configured. So skipping post workflow.");
    }

}
