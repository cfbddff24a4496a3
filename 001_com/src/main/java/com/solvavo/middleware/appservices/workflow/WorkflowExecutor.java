package com.solvavo.middleware.appservices.workflow;

import com.wellato.component.GlobalContext;
import com.wellato.workflow.dao.entity.WorkflowInstanceInfo;
import com.wellato.workflow.exception.WorkflowException;
import com.solvavo.middleware.controller.DataControllerRequest;

/**
 * Executor responsible for executing workflow.
 * <p>
 * Workflow is divided into pre and post execution. Pre execution applies the validations on workflow (if applicable) and if the
 * validation fails then workflow execution fails. Once pre executions succeeds, request is passed to applicable service for
 * execution. Once service execution is successful, post execution triggers the workflow if applicable.
 * </p>
 *
 * Workflow executor is also responsible for deciding whether workflow has to be executed or not. it does so by comparing status
 * before request and after request execution. If status is changed, workflow is initiated.
 *
 * <p>
 * Please rememeber that we are evaluating workflow as part of filters provide by AppServices on middleware.
 * </p>
 *
 *
 */
public interface WorkflowExecutor {

    /**
     * Executes the pre workflow and returns instance if there is any present.
     *
     * @return {@link WorkflowInstanceInfo}
     * @throws WorkflowException
     */
    WorkflowInstanceInfo executePreWorkflow() throws WorkflowException;

    /**
     * Executes the post workflow and triggers workflow if needed.
     *
     * @param globalContext
     * @param workflowInstanceInfo
     * @param dcrRequest
     *
     * @throws WorkflowException
     */
    void executePostWorkflow(GlobalContext globalContext, WorkflowInstanceInfo workflowInstanceInfo, DataControllerRequest dcrRequest)
            throws WorkflowException;

}
