package com.solvavo.middleware.appservices.workflow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.appservices.common.constants.OperationEnum;
import com.solvavo.middleware.controller.AsyncHandler;
import com.solvavo.middleware.controller.DataController;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerRequestFactory;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.objservices.runtime.metadata.ObjectMetadata;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.request.builder.RequestContext;
import com.solvavo.middleware.tenant.TenantBean;
import com.wellato.adapter.email.engine.EmailConfigurationProvider;
import com.wellato.adapter.model.Context;
import com.wellato.mapper.model.Node;
import com.wellato.mapper.model.impl.json.JsonNode;
import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.middleware.email.engine.impl.EmailConfigProviderImpl;
import com.wellato.workflow.dao.WorkflowInstanceDAO;
import com.wellato.workflow.dao.entity.WorkflowInstanceInfo;
import com.wellato.workflow.metadata.WorkFlowMetadata;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the workflow filter: whether a request runs a workflow, the record's state before it,
 * the node a workflow runs on, and the instance of a record (its guid comes from the app, the
 * workflow and the record's primary key values).
 */
public final class WorkflowUtils {

    private static final List<String> WORKFLOW_OPERATIONS = List.of(OperationEnum.create.name(),
            OperationEnum.update.name(), OperationEnum.partialupdate.name(), OperationEnum.delete.name());

    private WorkflowUtils() {
    }

    /** @return whether the object has a workflow field and the request writes it (create, update, partialupdate, delete) */
    public static boolean isWorkflowEnabled(ObjectMetadata objectMetadata, RequestContext requestContext) {
        return objectMetadata != null && objectMetadata.getWorkflowField() != null
                && WORKFLOW_OPERATIONS.contains(requestContext.getDefaultOperation());
    }

    /**
     * @return the record as the backend holds it before the request, read by the object's get
     *         operation and picked by the request's primary key values; an empty node for a create
     *         or a record not found
     */
    public static Node getWorkflowOldState(HttpServletRequest request, RequestContext requestContext,
            ServicesManager servicesManager) throws MiddlewareException {
        JsonObject record = new JsonObject();
        if (!OperationEnum.create.name().equals(requestContext.getDefaultOperation())) {
            ObjectMetadata objectMetadata = requestContext.getAppMetadata().getObjectMetadata(requestContext.getObjectId());
            String keys = getPrimaryKeysHash(objectMetadata, requestContext.getRawJson().getAsJsonObject());
            JsonElement records = runGetOperation(requestContext).get("records");
            for (JsonElement found : records == null ? List.<JsonElement>of() : records.getAsJsonArray()) {
                if (keys.equals(getPrimaryKeysHash(objectMetadata, found.getAsJsonObject()))) {
                    record = found.getAsJsonObject();
                }
            }
        }
        return new JsonNode(record);
    }

    /** @return a node over a copy of the request's JSON body */
    public static Node prepareWorkflowNode(HttpServletRequest request, RequestContext requestContext) {
        return new JsonNode(requestContext.getRawJson().getAsJsonObject().deepCopy());
    }

    /** @return the workflow's instance of the record the request's primary key values name, or null */
    public static WorkflowInstanceInfo getWorkflowInstance(RequestContext requestContext, ObjectMetadata objectMetadata,
            String workflowName, WorkFlowMetadata workflowMetadata) {
        JsonObject payload = requestContext.getRawJson().getAsJsonObject();
        if (objectMetadata.getPrimaryKeys().stream().anyMatch(key -> !payload.has(key))) {
            return null;
        }
        String guid = generateInstanceGuid(requestContext, workflowName, getPrimaryKeysHash(objectMetadata, payload));
        return DAOFactory.getDAO(WorkflowInstanceDAO.class).getWorkflowInstance(workflowName, guid);
    }

    /** @return a hash of the record's primary key values, in the object's key order */
    public static String getPrimaryKeysHash(ObjectMetadata objectMetadata, JsonObject record) {
        StringBuilder values = new StringBuilder();
        for (String key : objectMetadata.getPrimaryKeys()) {
            values.append(record.get(key)).append('/');
        }
        return UUID.nameUUIDFromBytes(values.toString().getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** @return the guid of the workflow's instance for the app's record of that hash */
    public static String generateInstanceGuid(RequestContext requestContext, String workflowName, String primaryKeysHash) {
        String name = requestContext.getAppId() + "/" + workflowName + "/" + primaryKeysHash;
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Puts the service's answer on the node as BACKEND_RESPONSE: its first record with the answer's
     * opstatus (-1 when the service gave no answer).
     */
    public static void updateWorkflowNodeWithResponse(DataControllerRequest dcRequest, Node workflowNode) {
        String json = dcRequest == null ? null : dcRequest.getAttribute("chunkedresults_json");
        JsonObject answer = json == null ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        JsonElement records = answer.get("records");
        JsonObject response = records != null && records.getAsJsonArray().size() > 0
                ? records.getAsJsonArray().get(0).getAsJsonObject().deepCopy() : new JsonObject();
        response.add("opstatus", answer.has("opstatus") ? answer.get("opstatus") : new JsonPrimitive(-1));
        workflowNode.setValue("BACKEND_RESPONSE", new JsonNode(response));
    }

    /** @return a mail provider over the tenant's server-to-server channel */
    public static EmailConfigurationProvider getEmailConfigProvider(TenantBean<AppCache> tenantBean) {
        return new EmailConfigProviderImpl(tenantBean.getServerToServerCommunication());
    }

    /** @return the answer of the service the object's get operation is mapped to */
    private static JsonObject runGetOperation(RequestContext requestContext) throws MiddlewareException {
        Map<String, Object> params = new HashMap<>();
        params.put("current_appID", requestContext.getAppId());
        params.put("current_serviceID", requestContext.getAppMetadata()
                .getOperatonMapingByObjectId(requestContext.getObjectId()).get(OperationEnum.get.name()).getServiceid());
        params.put("curent_apiVersion", requestContext.getApiVersion());
        DataControllerRequest dcRequest = DataControllerRequestFactory.newInstance(params);
        dcRequest.setAttribute("tenantIdentifier", requestContext.getTenantBean().getTenantIdentifier());
        CompletableFuture<String> answer = new CompletableFuture<>();
        Context context = new Context();
        context.put("handler", new AsyncHandler() {
            @Override
            public void onSuccess(DataControllerRequest request, DataControllerResponse response, Context ignored) {
                answer.complete(request.getAttribute("chunkedresults_json"));
            }

            @Override
            public void onError(DataControllerRequest request, DataControllerResponse response,
                    MiddlewareException exception, Context ignored) {
                answer.completeExceptionally(exception);
            }
        });
        DataController.InstanceManager.getInstance().processDataRequest(dcRequest, context);
        try {
            return JsonParser.parseString(answer.get()).getAsJsonObject();
        } catch (ExecutionException e) {
            throw (MiddlewareException) e.getCause();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
