package com.solvavo.middleware.appservices.workflow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellato.mapper.model.Node;
import com.wellato.workflow.exception.WorkflowException;
import com.wellato.workflow.metadata.WorkFlowMetadata;
import com.solvavo.middleware.api.MWSupplier;
import com.solvavo.middleware.appservices.common.constants.OperationEnum;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.objservices.runtime.metadata.FieldMetadata;
import com.solvavo.middleware.objservices.runtime.metadata.ObjectMetadata;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.request.builder.RequestContext;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.TenantUtilities;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Factory class to provide workflow executor implementation.
 *
 * <p>
 * Workflow for backend operations will be trigger based on state change. Following are the conditions in which workflow will be
 * executed.
 * </p>
 * <ul>
 * <li><b>Workflow is not configured:</b>In this case {@link NoopWorkflowExecutor} will be returned that is NOOP
 * implementation.</li>
 * <li><b>Workflow is configured</b></li>
 * <ul>
 * <li><b>Pre and Post state is same:</b> Return {@link NoStateChangeWorkflowExecutor}. Workflow execution won't happen as there is
 * no state change</li>
 * <li><b>Pre and Post state are not same:</b> Return {@link WorkflowExecutorImpl}</li>
 * </ul>
 * </ul>
 *
 * <p>
 * By default backend request is going to execute delete operations on the record based on primary keys. In this scenario workflow
 * execution won't be needed as the operation is about deletion.<br/>
 * <br/>
 * So we are marking the instances as Terminated and not actually deleting it so that it can view in manage workflow screen.
 * </p>
 *
 *
 */
public final class WorkflowExecutorFactory {

    private static final Logger LOGGER = LogManager.getLogger(WorkflowExecutorFactory.class);

    /**
     * Factory method to decide appropriate Workflow executor based on operation.
     *
     * @param req
     * @param objectMetadata
     * @param requestContext
     * @param supplier
     *
     * @return {@link WorkflowExecutor}
     * @throws MiddlewareException
     */
    public static WorkflowExecutor getWorkflowExecutor(HttpServletRequest req, ObjectMetadata objectMetadata,
            RequestContext requestContext, MWSupplier supplier) throws WorkflowException, MiddlewareException {

        boolean isWorkflowEnabled = WorkflowUtils.isWorkflowEnabled(objectMetadata, requestContext);

        if (isWorkflowEnabled) {

            LOGGER.debug("Workflow is configured.");

            FieldMetadata workflowField = objectMetadata.getWorkflowField();
            TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(req);
            String workflowId = getWorkflowId(requestContext);
            // Null when no workflow with this id is found.
            // AbstractWorkflowExecutor.getWorkflowInstanceInfo turns that into error 700002.
            WorkFlowMetadata metadata = tenantBean.getWorkflowMetadataManager().getWorkflowMetadataByName(workflowId);

            // delete is a special case scenario during this case there is no state change happening.
            // in case of delete the instance is marked as terminated
            // so that it can be viewed in Manage Workflow screen.
            if (OperationEnum.delete.name().equals(requestContext.getDefaultOperation())) {

                LOGGER.debug("Workflow delete identified.");
                // Returned before the old state is read, so delete requests make no backend read
                // here.
                return new DeleteWorkflowExecutor(requestContext, metadata);
            }

            // Reads the record from the backend before the request runs; its workflow field value
            // is the pre state.
            Node workflowOldState = WorkflowUtils.getWorkflowOldState(req, requestContext, supplier.getServicesManager(req));

            // If the old record has no workflow field, the pre state is null, so any posted value
            // counts as a change.
            String preState = workflowOldState.getValue(workflowField.getName()) != null
                    ? (String) workflowOldState.getValue(workflowField.getName()).getAsNodePrimitive().getValue()
                    : null;

            JsonObject payload = requestContext.getRawJson().getAsJsonObject();
            // A payload without the workflow field, or with it null, leaves the state as it is.
            JsonElement postStateJson = payload.get(workflowField.getName());
            String postState = postStateJson == null || postStateJson.isJsonNull() ? preState : postStateJson.getAsString();

            Node workflowNode = WorkflowUtils.prepareWorkflowNode(req, requestContext);
            // The post step in WorkflowExecutorImpl reads the backend record from this key.
            workflowNode.setValue("BACKEND_RESPONSE", workflowOldState);

            LOGGER.debug("Pre state {} and Post State {}", preState, postState);

            // StringUtils.equals treats two nulls as equal. Example: pre "Draft", post "Draft"
            // gives no change; pre null, post "Draft" triggers the workflow.
            if (StringUtils.equals(preState, postState)) {
                LOGGER.debug("No state change identified.");
                return new NoStateChangeWorkflowExecutor();
            }

            LOGGER.debug("State change got identified.");
            return new WorkflowExecutorImpl(requestContext, metadata, workflowNode);

        }

        LOGGER.debug("Workflow is not configured.");
        return new NoopWorkflowExecutor();

    }

    private static String getWorkflowId(RequestContext requestContext) {
        return requestContext.getAppMetadata().getObjectMetadata(requestContext.getObjectId())
            .getWorkflowField()
            .getWorkflowId();
    }

    private WorkflowExecutorFactory() {

    }
}
