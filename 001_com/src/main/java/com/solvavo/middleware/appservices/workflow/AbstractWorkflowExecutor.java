/*
 * Holds the request context and workflow metadata that the concrete executors share, and turns
 * them into the existing workflow instance for the record in the current request. Subclasses call
 * getWorkflowInstanceInfo from their pre-workflow step. It fails early with error code 700002 when
 * no metadata was resolved; otherwise it hands the object metadata and workflow name to
 * WorkflowUtils.getWorkflowInstance. Object metadata is looked up again from the app metadata by
 * the request's object id on every call rather than cached.
 */
package com.solvavo.middleware.appservices.workflow;

import com.wellato.workflow.dao.entity.WorkflowInstanceInfo;
import com.wellato.workflow.exception.WorkflowException;
import com.wellato.workflow.metadata.WorkFlowMetadata;
import com.solvavo.middleware.objservices.runtime.metadata.ObjectMetadata;
import com.solvavo.middleware.request.builder.RequestContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractWorkflowExecutor implements WorkflowExecutor {

    private static final Logger LOGGER = LogManager.getLogger(AbstractWorkflowExecutor.class);

    private final RequestContext requestContext;

    /**
     * Can be null when the factory's lookup by workflow id finds nothing; in this class only
     * getWorkflowInstanceInfo checks for that.
     */
    private final WorkFlowMetadata workflowMetadata;

    public AbstractWorkflowExecutor(RequestContext requestContext, WorkFlowMetadata workflowMetadata) {
        this.requestContext = requestContext;
        this.workflowMetadata = workflowMetadata;
    }

    protected WorkflowInstanceInfo getWorkflowInstanceInfo() throws WorkflowException {

        if (workflowMetadata == null) {
            // The id in the message is read from the object's workflow field, because the metadata
            // that would normally supply it is absent.
            throw new WorkflowException(
                    String.format("Workflow not found with id [%s]. Please republish the Fabric app.", getWorkflowId()), "700002");
        }

        String objectId = requestContext.getObjectId();
        String appId = requestContext.getAppId();

        LOGGER.debug("Workflow is enabled for the object {} app id {}", objectId, appId);

        return WorkflowUtils.getWorkflowInstance(requestContext, getObjectMetadata(), workflowMetadata.getWorkflowName(),
                workflowMetadata);
    }

    protected ObjectMetadata getObjectMetadata() {
        return requestContext.getAppMetadata().getObjectMetadata(requestContext.getObjectId());
    }

    protected RequestContext getRequestContext() {
        return requestContext;
    }

    protected WorkFlowMetadata getWorkFlowMetadata() {
        return workflowMetadata;
    }

    /**
     * Used only to build the error message above.
     */
    private String getWorkflowId() {
        return requestContext.getAppMetadata().getObjectMetadata(requestContext.getObjectId())
                .getWorkflowField()
                .getWorkflowId();
    }

}
