/*
 * Receives the events that WorkflowExecutorImpl publishes on the
 * "system/internal/workflow/controller" topic and runs the workflow through the WorkflowService
 * carried in the event. It first fills the logging diagnostic context from the event's log data
 * and stores that log data on the global context. It then either starts from a given node element
 * or runs from the instance, depending on whether an element id is present. Every error is caught
 * and logged rather than returned to the publisher, and the diagnostic context is always cleared
 * afterwards.
 */
package com.solvavo.middleware.appservices.workflow;

import com.wellato.mobilefabric.logger.DiagnosticContext;
import com.wellato.workflow.controller.LogData;
import com.wellato.workflow.controller.WorkflowEventContext;
import com.solvavo.middleware.api.events.EventData;
import com.solvavo.middleware.api.events.EventSubscriber;
import com.solvavo.middleware.api.events.IntegrationEventSubscriber;
import com.solvavo.middleware.common.DiagnosticContextHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@IntegrationEventSubscriber(topics = { "system/internal/workflow/controller" })
public class WorkflowController implements EventSubscriber {

    private static final Logger LOGGER = LogManager.getLogger(WorkflowController.class);

    public void onEvent(EventData eventData) {
        try {

            // Assumes every publisher on this topic sends a WorkflowEventContext; any other
            // payload fails the cast and ends up in the catch below.
            WorkflowEventContext workflowContext = (WorkflowEventContext) eventData.getData();

            populateDiagnosticContext(workflowContext.getLogData());

            // Lets code that later reads the global context link its own log entries to the
            // request that triggered the workflow.
            workflowContext.getGlobalContext().addAdditionalProperty("parentLogData", workflowContext.getLogData());
            
            // A non-null node element id selects executeWorkflowFromGivenElement; otherwise
            // executeWorkflow receives the instance info, which may be null.
            if (isExecuteFromGivenNode(workflowContext)) {
                LOGGER.debug("Received event to execute workflow from Node. workflowInstanceGuid:{}, nodeElementId:{}",
                        workflowContext.getInstanceGuid(), workflowContext.getWorkflowNodeElementId());
                workflowContext.getWorkflowService().executeWorkflowFromGivenElement(workflowContext.getGlobalContext(),
                        workflowContext.getWorkflowNode(), workflowContext.getInstanceGuid(),
                        workflowContext.getWorkflowNodeElementId());
            }

            else {
            LOGGER.debug("Received event to execute workflow. workflowInstanceId:{}", workflowContext.getInstanceGuid());
            workflowContext.getWorkflowService().executeWorkflow(workflowContext.getGlobalContext(),
                    workflowContext.getWorkflowNode(), workflowContext.getInstanceInfo(), workflowContext.getInstanceGuid());
            }

        } catch (Throwable e) {

            // Catching Throwable keeps any failure from reaching the event notifier, so a failed
            // workflow run is visible only in this log entry.
            LOGGER.error("Exception during workflow execution.", e);

        } finally {
            // Runs in finally so that the request id and custom keys set above do not remain on
            // the thread after this event.
            DiagnosticContext.remove();
        }
    }

    /**
     * Checks whether the workflow has to be resumed from a given node element.
     *
     * @param workflowContext
     * @return true if a workflow node element id is present
     */
    protected boolean isExecuteFromGivenNode(WorkflowEventContext workflowContext) {
        return workflowContext.getWorkflowNodeElementId() != null;
    }

    private void populateDiagnosticContext(LogData logData) {

        // Each value is read through a method reference on the same LogData that was attached to
        // the global context above.
        DiagnosticContext.setRequestId(logData.getRequestId());
        DiagnosticContextHelper.logCustomDiagnosticContext("TENANTENVID", logData::getTenantId);
        DiagnosticContextHelper.logCustomDiagnosticContext("svc", logData::getServiceName);
        DiagnosticContextHelper.logCustomDiagnosticContext("op", logData::getOperation);
        DiagnosticContextHelper.logCustomDiagnosticContext("wfName", logData::getWorkflowName);
        DiagnosticContextHelper.logCustomDiagnosticContext("wfInstID", logData::getInstanceGuid);
    }

}
