/*
 * Handles events on the workflow retry topic by reading the payload as a numeric task id and
 * passing it to the registered WorkflowTaskExecutionService, which resumes the workflow from that
 * failed task.
 */
package com.solvavo.middleware.appservices.workflow;

import com.wellato.workflow.manager.WorkflowTaskExecutionService;
import com.solvavo.middleware.api.events.EventData;
import com.solvavo.middleware.api.events.EventSubscriber;
import com.solvavo.middleware.api.events.IntegrationEventSubscriber;
import com.solvavo.middleware.service.registry.ServiceRegistry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@IntegrationEventSubscriber(topics = "system/internal/listener/workflow/retry")
public class WorkflowRetryEventListener implements EventSubscriber {
	private static final Logger LOGGER = LogManager.getLogger(WorkflowRetryEventListener.class);

	@Override
	public void onEvent(EventData eventData) {
		Long workflowTaskId = null;
		try {
			// A null or non-numeric payload fails here with an exception.
			workflowTaskId = ((Number) eventData.getData()).longValue();

			WorkflowTaskExecutionService workflowTaskService = (WorkflowTaskExecutionService) ServiceRegistry
	                .getService(WorkflowTaskExecutionService.class);
			
			workflowTaskService.retryWorkflowFromFailedTask(workflowTaskId);
		} catch (Exception e) {
			// Every failure, including lookup or retry errors, is logged and swallowed, so the
			// event publisher never sees it.
			LOGGER.error("Exception occured while processing the workflow retry", e);
		}		
	}
}
