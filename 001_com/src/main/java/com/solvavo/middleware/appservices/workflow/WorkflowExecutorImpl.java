/*
 * Runs state-change workflow for operations other than delete. The pre step loads the existing
 * instance, copies its stored context onto the workflow node, rejects completed or failed
 * instances and instances with no paused tasks, and then evaluates the workflow precondition. The
 * post step refreshes the node with the service response and, only when the backend opstatus is
 * "0", publishes an event that WorkflowController consumes to run the workflow. The workflow node
 * arrives from the factory with the backend's old record under BACKEND_RESPONSE, and both steps
 * write to it, so pre must run before post on the same executor.
 */
package com.solvavo.middleware.appservices.workflow;

import com.google.gson.JsonObject;
import com.wellato.component.GlobalContext;
import com.wellato.mapper.model.Node;
import com.wellato.mapper.model.impl.json.JsonNode;
import com.wellato.workflow.controller.LogData;
import com.wellato.workflow.controller.WorkflowEventContext;
import com.wellato.workflow.dao.WorkflowInstanceStatus;
import com.wellato.workflow.dao.entity.WorkflowInstanceInfo;
import com.wellato.workflow.exception.WorkflowException;
import com.wellato.workflow.manager.WorkflowService;
import com.wellato.workflow.metadata.WorkFlowMetadata;
import com.wellato.workflow.util.WorkflowNodeUtils;
import com.solvavo.middleware.api.events.EventData;
import com.solvavo.middleware.api.events.impl.EventController;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.request.builder.RequestContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Default workflow executor which can initiate the workflow or resume the workflow based on the workflow instance state.
 *
 *
 */
public class WorkflowExecutorImpl extends AbstractWorkflowExecutor {

    private static final Logger LOGGER = LogManager.getLogger(WorkflowExecutorImpl.class);

      /**
       * Shared by both steps; it holds BACKEND_RESPONSE and FABRIC_WORKFLOW_CONTEXT in addition to
       * whatever WorkflowUtils.prepareWorkflowNode put there.
       */
      private final Node workflowNode;

    public WorkflowExecutorImpl(RequestContext requestContext, WorkFlowMetadata workflowMetadata, Node workflowNode) {
        super(requestContext, workflowMetadata);
          this.workflowNode = workflowNode;
    }

    @Override
    public WorkflowInstanceInfo executePreWorkflow() throws WorkflowException {

        // Throws 700002 when metadata is missing; a null result means no instance exists yet for
        // this record.
        WorkflowInstanceInfo instance = getWorkflowInstanceInfo();

          // The context must be on the node before the precondition below is evaluated against it.
          setWorkflowContextToWFNode(instance);
        validateWorkflowInstanceState(instance);

        WorkflowService service = getWorkFlowMetadata().getService();

        // Any exception here propagates out of WorkflowFilter before chain.doFilter, so the
        // backend service is never invoked.
        service.evaluatePreCondition(workflowNode, instance);

        return instance;
    }

    @Override
    public void executePostWorkflow(GlobalContext globalContext, WorkflowInstanceInfo workflowInstanceInfo,
            DataControllerRequest dcrRequest) throws WorkflowException {

        // Sets the context again from the instance captured in the pre step, replacing the node's
        // previous value.
        setWorkflowContextToWFNode(workflowInstanceInfo);

        // update the workflow node with the service response so that it is up to date
        WorkflowUtils.updateWorkflowNodeWithResponse(dcrRequest, workflowNode);

        // as backend response is stored in this key
        JsonObject responseNode = ((JsonNode) workflowNode.getAsNodeElement("BACKEND_RESPONSE").getAsNode()).getJsonElement()
                .getAsJsonObject();

        WorkFlowMetadata workflowMetadata = getWorkFlowMetadata();
        WorkflowService service = workflowMetadata.getService();

        // The hash is built from the refreshed backend response rather than from the request
        // payload.
        String backendPrimaryKeys = WorkflowUtils.getPrimaryKeysHash(getObjectMetadata(), responseNode);
        String newInstanceGuid = WorkflowUtils.generateInstanceGuid(getRequestContext(), workflowMetadata.getWorkflowName(),
                backendPrimaryKeys);

        // The response must carry opstatus; "0" means the service call succeeded, and any other
        // value skips the workflow.
        String opstatus = responseNode.get("opstatus").getAsString();

        if ("0".equals(opstatus)) {
            LOGGER.debug("Triggering workflow.");

            globalContext.addAdditionalProperty("LINKED_OBJECT_PRIMARY_KEY", getObjectMetadata().getPrimaryKeys());

            // Example: when resuming an instance with guid A while newInstanceGuid is B, the log
            // data carries A but the event context still receives B; with no instance, both are B.
            String instanceGuid = workflowInstanceInfo != null ? workflowInstanceInfo.getInstanceGuid() : newInstanceGuid;
            LogData logData = prepareLogData(instanceGuid);

            WorkflowEventContext workflowContext = new WorkflowEventContext(service, workflowNode, globalContext,
                    workflowInstanceInfo, newInstanceGuid, logData);

            notifyWorkflowController(workflowContext);

        } else {

            LOGGER.debug("Middleware service execution failed with opstatus {}. Workflow is not triggered.", opstatus);
        }

    }

    /**
     * A null instance passes. A COMPLETED or FAILED status, or an instance with no paused tasks to
     * resume, raises 700005.
     */
    protected void validateWorkflowInstanceState(WorkflowInstanceInfo instance) throws WorkflowException {

        if (instance != null) {
            if (isWorkflowInNonExecutableState(instance.getStatus())) {
                throw new WorkflowException(
                        String.format("Updates to the workflow instance is not allowed after workflow is [%s]", instance.getStatus()),
                        "700005");
            }
            if (instance.getPausedTasks().isEmpty()) {
                throw new WorkflowException("Can't resume the workflow as no paused states found", "700005");
            }
        }

    }

    private boolean isWorkflowInNonExecutableState(String status) {
        return WorkflowInstanceStatus.COMPLETED.name().equals(status) || WorkflowInstanceStatus.FAILED.name().equals(status);
    }

    private void notifyWorkflowController(WorkflowEventContext workflowContext) {
        // The topic must match the one WorkflowController subscribes to, or the event reaches no
        // handler.
        EventData eventData = new EventData("system/internal/workflow/controller", workflowContext);
        EventController.getInstance().getEventNotifier().notify(eventData);
    }

    private LogData prepareLogData(String instanceGuid) {
        RequestContext requestContext = getRequestContext();
        // Example: with appId "orders" and apiVersion "1.0", svc is "orders"; with apiVersion
        // "2.0", it is "orders/2.0".
        String svc = StringUtils.equals("1.0", requestContext.getApiVersion()) ? requestContext.getAppId()
                : String.format("%s/%s", requestContext.getAppId(), requestContext.getApiVersion());
        String tenantIdentifier = requestContext.getTenantBean().getTenantIdentifier();
        String requestId = requestContext.getRequestId();

        return new LogData(requestId, svc, requestContext.getObjectId(), getWorkFlowMetadata().getWorkflowName(), instanceGuid,
                tenantIdentifier);
    }
    
      /**
       * Falls back to an empty JsonObject when there is no instance or it has no stored context,
       * so FABRIC_WORKFLOW_CONTEXT is always set on the node.
       */
      private void setWorkflowContextToWFNode(WorkflowInstanceInfo instance) {
            JsonObject workflowContextJson = null;
            if (instance != null && instance.getWorkflowContext() != null) {
                  workflowContextJson = instance.getWorkflowContext();
            } else {
                  workflowContextJson = new JsonObject();
            }
            workflowNode.setValue("FABRIC_WORKFLOW_CONTEXT", WorkflowNodeUtils.getWorkflowContextNode(workflowContextJson));
      }

}
