package com.solvavo.middleware.appservices.workflow;

import com.wellato.component.GlobalContext;
import com.wellato.workflow.dao.entity.WorkflowInstanceInfo;
import com.wellato.workflow.exception.WorkflowException;
import com.solvavo.middleware.controller.DataControllerRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Workflow Executor for scenario where in workflow/operation is configured but there is no state change happening as part of the
 * request. so workflow execution won't happen.
 */
public class NoStateChangeWorkflowExecutor implements WorkflowExecutor {

    private static final Logger LOGGER = LogManager.getLogger(NoStateChangeWorkflowExecutor.class);

    /**
     * Returns null, so the filter passes no instance to the post step. Neither step touches the
     * workflow; both only log.
     */
    @Override
    public WorkflowInstanceInfo executePreWorkflow() throws WorkflowException {
        LOGGER.debug("No state change observed. So skipping pre workflow.");
        return null;
    }

    /**
     * The request proceeds unchanged whether or not the service succeeded.
     */
    @Override
    public void executePostWorkflow(GlobalContext globalContext, WorkflowInstanceInfo workflowInstanceInfo,
            DataControllerRequest dcrRequest) throws WorkflowException {
        LOGGER.debug("No state change observed. So skipping post workflow.");
    }

}
