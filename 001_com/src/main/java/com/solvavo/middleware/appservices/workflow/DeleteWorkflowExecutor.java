/*
 * Handles the delete operation, which WorkflowExecutorFactory selects whenever the request's
 * default operation is delete, before any state comparison is made. The pre step only looks up the
 * existing instance. The post step terminates that instance, and the termination note records the
 * hash of the deleted record's primary keys.
 */
package com.solvavo.middleware.appservices.workflow;

import com.wellato.component.GlobalContext;
import com.wellato.workflow.dao.entity.WorkflowInstanceInfo;
import com.wellato.workflow.exception.WorkflowException;
import com.wellato.workflow.manager.WorkflowService;
import com.wellato.workflow.metadata.WorkFlowMetadata;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.request.builder.RequestContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Executor responsible for executing workflow during backend delete operation.
 *
 *
 */
public class DeleteWorkflowExecutor extends AbstractWorkflowExecutor {

    private static final Logger LOGGER = LogManager.getLogger(DeleteWorkflowExecutor.class);

    /**
     * The placeholder is filled with the primary-key hash computed in executePostWorkflow.
     */
    private static final String ADDITIONAL_INFO = "Associated record %s has been deleted in the backend.";

    public DeleteWorkflowExecutor(RequestContext requestContext, WorkFlowMetadata workflowMetadata) {
        super(requestContext, workflowMetadata);
    }

    @Override
    public WorkflowInstanceInfo executePreWorkflow() throws WorkflowException {
        LOGGER.debug("No pre workflow is needed for workflow deletion.");

        // Throws 700002 when no metadata was found; the instance returned here, possibly null, is
        // what WorkflowFilter later passes to executePostWorkflow.
        return getWorkflowInstanceInfo();
    }

    @Override
    public void executePostWorkflow(GlobalContext globalContext, WorkflowInstanceInfo instance, DataControllerRequest dcrRequest)
            throws WorkflowException {

        LOGGER.debug("Marking the instance as terminated as the record is being deleted.");

        // A null instance means no workflow was ever started for this record, so there is nothing
        // to terminate.
        if (instance != null) {
            WorkflowService service = getWorkFlowMetadata().getService();
            // The keys come from the request's raw JSON payload, not from a backend response.
            String primaryKey = WorkflowUtils.getPrimaryKeysHash(getObjectMetadata(),
                    getRequestContext().getRawJson().getAsJsonObject());
            service.terminateWorkflow(instance.getId(), String.format(ADDITIONAL_INFO, primaryKey));
        }

    }

}
