package com.wellato.component.audit;

import com.wellato.mapper.model.Node;
import com.wellato.mapper.model.impl.json.JsonNode;
import com.solvavo.middleware.api.events.EventData;
import com.solvavo.middleware.api.events.EventSubscriber;
import com.solvavo.middleware.api.events.IntegrationEventSubscriber;
import com.solvavo.middleware.exceptions.MiddlewareException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** This is the WorkflowAuditSubscriber class which subscribes to the workflow auditing events from router.
*
 */
@IntegrationEventSubscriber(topics = "system/internal/workflow/auditHistory")
public class WorkflowAuditSubscriber implements EventSubscriber {

    private static final Logger LOGGER = LogManager.getLogger(WorkflowAuditSubscriber.class);

    /**
     * One auditor is built when the class loads and is shared by every event, so the auditor must
     * not keep per-event state.
     */
    private static final Auditor WORKFLOW_AUDITOR = new WorkflowAuditorCreator().create();

    /**
     * This is generated to receive events. {@inheritDoc}
     */
    @Override
    public void onEvent(EventData eventData) {

        // The cast assumes the payload is always a JsonNode. Any other type throws
        // ClassCastException, which the catch below does not handle.
        final JsonNode jsonNode = (JsonNode) eventData.getData();
        try {
            actionCore(jsonNode);
        } catch (MiddlewareException e) {
            // Audit failures are only logged, never rethrown to the event router.
            LOGGER.error("Exception occurred while processing event for workflow audit", e);
        }
    }

    /**
     * Process the details of the audit data to log
     *
     * @param auditNode
     * @throws MiddlewareException
     */
    protected void actionCore(final Node auditNode) throws MiddlewareException {
        WORKFLOW_AUDITOR.log(auditNode);
    }

}
