/*
 * Resumes a persisted workflow instance from one of its tasks, either a failed task retried by
 * task id or a task element named within an instance. The private executeWorkflowFromTask finds
 * the workflow entity through the DAO, takes its first instance and first task, and gets the
 * workflow service from the tenant's metadata by workflow name. It then rebuilds the node and
 * global context for that task. prepareContexts restores the stored workflow context and identity
 * into them, prepareLogData builds the log record, and the resulting WorkflowEventContext is
 * published on the workflow controller topic instead of being run here.
 */
package com.solvavo.middleware.appservices.workflow;

import com.google.gson.JsonObject;
import com.wellato.api.gateway.GatewayException;
import com.wellato.component.GlobalContext;
import com.wellato.mapper.model.Node;
import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.workflow.constants.WorkflowRetryTypeEnum;
import com.wellato.workflow.controller.LogData;
import com.wellato.workflow.controller.WorkflowEventContext;
import com.wellato.workflow.dao.WorkflowInstanceDAO;
import com.wellato.workflow.dao.WorkflowTaskInfoDAO;
import com.wellato.workflow.dao.entity.WorkflowEntity;
import com.wellato.workflow.dao.entity.WorkflowInstanceInfo;
import com.wellato.workflow.dao.entity.WorkflowTaskInfo;
import com.wellato.workflow.exception.WorkflowException;
import com.wellato.workflow.manager.ContextWorkflowNodeWrapper;
import com.wellato.workflow.manager.WorkflowService;
import com.wellato.workflow.manager.WorkflowTaskExecutionService;
import com.wellato.workflow.metadata.WorkFlowMetadata;
import com.wellato.workflow.util.WorkflowNodeUtils;
import com.solvavo.middleware.api.events.EventData;
import com.solvavo.middleware.api.events.impl.EventController;
import com.solvavo.middleware.api.processor.impl.IdentityHandlerImpl;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.mapper.IdentityNode;
import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WorkflowTaskExecutionServiceImpl implements WorkflowTaskExecutionService {
	private static final Logger LOGGER = LogManager.getLogger(WorkflowTaskExecutionServiceImpl.class);

	private final WorkflowInstanceDAO workflowInstanceDAO;
	private final WorkflowTaskInfoDAO workflowTaskInfoDAO;

	/**
	 * Both DAOs are fetched once, when the service is constructed.
	 */
	public WorkflowTaskExecutionServiceImpl(){
		this.workflowInstanceDAO = DAOFactory.getDAO(WorkflowInstanceDAO.class);
		this.workflowTaskInfoDAO = DAOFactory.getDAO(WorkflowTaskInfoDAO.class);
	}

	@Override
	public void retryWorkflowFromFailedTask(Long workflowTaskId) throws WorkflowException, MiddlewareException {
		// Retry path: only the task id is known, so the instance and element are resolved from it
		// and the run is marked as a manual retry.
		executeWorkflowFromTask(null, null, workflowTaskId, true);
	}

	public void executeWorkflowFromTask(Long workflowInsatnceId, String workflowTaskElementId)
			throws WorkflowException, MiddlewareException {
		// Non-retry path: the instance and element id are given, and the run is marked with
		// timerScheduled instead of retry properties.
		executeWorkflowFromTask(workflowInsatnceId, workflowTaskElementId, null, false);
	}

	public WorkflowEntity getWorkflowDetailsByTaskId(Long workflowTaskId) {
		return workflowTaskInfoDAO.getWorkflowDetailsByTaskId(workflowTaskId);
	}

	public WorkflowEntity getWorkflowDetailsByInstanceIdAndTaskId(Long workflowInsatnceId, String workflowTaskElementId) {
		return workflowTaskInfoDAO.getWorkflowDetailsByInstanceIdAndTaskId(workflowInsatnceId, workflowTaskElementId);
	}

	private void executeWorkflowFromTask(Long workflowInsatnceId, String workflowTaskElementId, Long workflowTaskId,
			boolean isExecutionFromFailedTask) throws WorkflowException, MiddlewareException {
		WorkflowEntity workflowEntity = null;
		WorkflowInstanceInfo workflowInstanceInfo = null;
		WorkflowTaskInfo workflowTaskInfo = null;
		if (isExecutionFromFailedTask) {
			workflowEntity = getWorkflowDetailsByTaskId(workflowTaskId);
		} else {
			workflowEntity = getWorkflowDetailsByInstanceIdAndTaskId(workflowInsatnceId, workflowTaskElementId);
		}
		// Only the first instance and the first task within it are used; a null or empty list at
		// either level leaves the task null.
		workflowInstanceInfo = (workflowEntity != null && workflowEntity.getWorkflowInstanceInfos() != null
				&& !workflowEntity.getWorkflowInstanceInfos().isEmpty())
						? workflowEntity.getWorkflowInstanceInfos().get(0)
						: null;
		workflowTaskInfo = (workflowInstanceInfo != null && workflowInstanceInfo.getTaskInfos() != null
				&& !workflowInstanceInfo.getTaskInfos().isEmpty())
						? workflowInstanceInfo.getTaskInfos().get(0) : null;
		// Covers both a missing entity and a missing instance or task, all reported as error
		// 700016.
		if (workflowTaskInfo == null) {
			throw new WorkflowException("Workflow task details not found", "700016");
		}
		WorkFlowMetadata workFlowMetadata = WorkflowSupplier.getInstance().getWorkFlowMetadata(workflowEntity.getName());
		WorkflowService workflowService = workFlowMetadata.getService();
		ContextWorkflowNodeWrapper contextWorkflowNodeWrapper = workflowService.retrieveWfNodeAndGlobalContext(
				workflowInstanceInfo.getId(), workflowTaskInfo.getTaskId());
		// Loads the persisted workflow context by workflow id and instance GUID; a null context is
		// handled in prepareContexts.
		JsonObject workflowContext = workflowInstanceDAO
				.getWorkflowInstance(workflowEntity.getId(), workflowInstanceInfo.getInstanceGuid())
				.getWorkflowContext();
		// Must run before prepareLogData, which reads X-Kony-RequestId from the global context
		// that this step may replace with a new UUID.
		prepareContexts(contextWorkflowNodeWrapper, workflowContext, workflowInstanceInfo, workflowTaskInfo,
				isExecutionFromFailedTask);
		LogData logData = prepareLogData(workflowEntity, workflowInstanceInfo,
				(String) contextWorkflowNodeWrapper.getGlobalContext().getAdditionalProperty("X-Kony-RequestId"));
		raiseWorkflowExecutionEvent(workflowService, contextWorkflowNodeWrapper.getWorkflowNode(),
				contextWorkflowNodeWrapper.getGlobalContext(), workflowInstanceInfo, workflowTaskInfo, logData);
	}
	
	private void prepareContexts(ContextWorkflowNodeWrapper contextWorkflowNodeWrapper, JsonObject workflowContext,
			WorkflowInstanceInfo workflowInstanceInfo, WorkflowTaskInfo workflowTaskInfo, boolean isExecutionFromFailedTask) throws MiddlewareException {
		Node workflowNode = contextWorkflowNodeWrapper.getWorkflowNode();
		GlobalContext globalContext = contextWorkflowNodeWrapper.getGlobalContext();

		// Substitutes an empty object so the node always receives a FABRIC_WORKFLOW_CONTEXT value.
		if (workflowContext == null) {
			workflowContext = new JsonObject();
		}
		workflowNode.setValue("FABRIC_WORKFLOW_CONTEXT", WorkflowNodeUtils.getWorkflowContextNode(workflowContext));
		String xKonyRequestId = (String) globalContext.getAdditionalProperty("X-Kony-RequestId");

		if (isExecutionFromFailedTask) {
			// A retry gets a fresh request id, while the non-retry path keeps the id stored with
			// the context.
			xKonyRequestId = UUID.randomUUID().toString();
			globalContext.addAdditionalProperty("retryElementId", workflowTaskInfo.getTaskId());
			globalContext.addAdditionalProperty("retry_type", WorkflowRetryTypeEnum.MANUAL.toString());
		} else {
			globalContext.addAdditionalProperty("timerScheduled", true);
		}
		// Identity is rebuilt only when a token was stored, using the request id chosen above.
		if (globalContext.getAdditionalProperty("AUTH_TOKEN") != null) {
			MBAASGateWayWrapper mbaasGateWayWrapper = getGatewayWrapper(
					(String) globalContext.getAdditionalProperty("AUTH_TOKEN"), xKonyRequestId);

			if (mbaasGateWayWrapper != null) {
				workflowNode.setValue("IDENTITY", new IdentityNode(mbaasGateWayWrapper.getGateway()));
				globalContext.addAdditionalProperty("IDENTITY_HANDLER",
						new IdentityHandlerImpl(mbaasGateWayWrapper.getGateway()));
				globalContext.addAdditionalProperty("gatewaywrapperobject", mbaasGateWayWrapper);
			} else {
				// If no wrapper could be built, the stored token is cleared to null and no
				// identity is set.
				globalContext.addAdditionalProperty("AUTH_TOKEN", null);
			}
		}
		// Written back after the branches, so on retry the new UUID overwrites the stored id.
		globalContext.addAdditionalProperty("X-Kony-RequestId", xKonyRequestId);
		globalContext.addAdditionalProperty("INSTANCE", workflowInstanceInfo);
		globalContext.addAdditionalProperty("FABRIC_EMAIL_CONFIG_PROVIDER",
				WorkflowSupplier.getInstance().getEmailConfigProvider());
	}

	/**
	 * Turns a GatewayException into a logged null, which prepareContexts handles; a
	 * MiddlewareException still propagates.
	 */
	private MBAASGateWayWrapper getGatewayWrapper(String authToken, String xKonyRequestId) throws MiddlewareException {
		MBAASGateWayWrapper mbaasGateWayWrapper = null;
		try {
			mbaasGateWayWrapper = WorkflowSupplier.getInstance().getGatewayWrapper(authToken, xKonyRequestId);
		} catch (GatewayException ge) {
			LOGGER.error("Exception occured while creating gateway for workflow execution from task", ge);
		}

		return mbaasGateWayWrapper;
	}

	private LogData prepareLogData(WorkflowEntity workflowEntity, WorkflowInstanceInfo workflowInstanceInfo,
			String xKonyRequestId) throws MiddlewareException {
		// Version "1.0" keeps the bare name, for example "Orders", while "2.0" gives "Orders/2.0";
		// a null version is not equal to "1.0" and gives "Orders/null".
		String serviceName = StringUtils.equals("1.0", workflowEntity.getLinkedObjSvcVer())
				? workflowEntity.getLinkedObjSvcName()
				: String.format("%s/%s", workflowEntity.getLinkedObjSvcName(), workflowEntity.getLinkedObjSvcVer());
		return new LogData(xKonyRequestId, serviceName, workflowEntity.getLinkedObjName(),
				workflowEntity.getName(), workflowInstanceInfo.getInstanceGuid(),
				WorkflowSupplier.getInstance().getTenantBean().getTenantIdentifier());
	}
	
	private void raiseWorkflowExecutionEvent(WorkflowService workflowService, Node workflowNode,
			GlobalContext globalContext, WorkflowInstanceInfo workflowInstanceInfo, WorkflowTaskInfo workflowTaskInfo,
			LogData logData) {
		WorkflowEventContext workflowEventContext = new WorkflowEventContext(workflowService, globalContext,
				workflowNode, workflowInstanceInfo, workflowTaskInfo.getTaskId(), logData);
		// Hands the assembled context to subscribers of the workflow controller topic, which carry
		// out the execution.
		EventData eventData = new EventData("system/internal/workflow/controller", workflowEventContext);
		EventController.getInstance().getEventNotifier().notify(eventData);
	}
}
