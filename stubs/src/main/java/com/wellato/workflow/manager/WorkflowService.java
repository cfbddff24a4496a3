package com.wellato.workflow.manager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.solvavo.middleware.api.events.EventData;
import com.solvavo.middleware.api.events.impl.EventController;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.wellato.component.GlobalContext;
import com.wellato.mapper.model.Node;
import com.wellato.mapper.model.impl.json.JsonNode;
import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.workflow.dao.WorkflowInstanceDAO;
import com.wellato.workflow.dao.WorkflowInstanceStatus;
import com.wellato.workflow.dao.entity.WorkflowInstanceInfo;
import com.wellato.workflow.dao.impl.JdbcWorkflowDAO;
import com.wellato.workflow.exception.WorkflowException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Stand-in for the workflow engine's runner of one workflow. The workflow is a service of type
 * workflow of an app: {"id": name, "serviceType": "workflow", "object": linked object, "field": its
 * workflow field, "steps": [...]}, steps in order: {"id", "type": "wait", "next": [states]} waits
 * for the field to get one of the states; {"id", "type": "task", "service": id} calls the app's
 * service with the node's values (POST WORKFLOW_SERVICES_URL/<app>/<service>, a JSON body; it
 * fails unless opstatus is 0 and the httpStatusCode, if any, is below 400); {"id", "type": "end"} completes the instance. An instance's status
 * and the step it waits at are kept in the admin table workflow_instance; each step run is
 * published as an audit event (topic system/internal/workflow/auditHistory) with the node and the
 * context, which the audit subscriber stores as a row of workflow_task_info.
 */
public class WorkflowService {

    private static final Logger LOGGER = LogManager.getLogger(WorkflowService.class);

    private final String appId;
    private final String appVersion;
    private final JsonObject workflow;
    private final JdbcWorkflowDAO dao = (JdbcWorkflowDAO) DAOFactory.getDAO(WorkflowInstanceDAO.class);

    public WorkflowService(String appId, String appVersion, JsonObject workflow) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.workflow = workflow;
    }

    /** Refuses a state of the workflow field that the step the instance waits at does not allow. */
    public void evaluatePreCondition(Node workflowNode, WorkflowInstanceInfo instance) throws WorkflowException {
        if (instance == null) {
            return;
        }
        JsonObject step = step(instance.getPausedTasks().get(0));
        String state = getState(workflowNode);
        if (!step.getAsJsonArray("next").contains(new JsonPrimitive(state))) {
            throw new WorkflowException(String.format("State [%s] is not allowed at step [%s] of workflow [%s]", state,
                    step.get("id").getAsString(), name()), "700006");
        }
    }

    /** Ends the instance as TERMINATED with the note. */
    public void terminateWorkflow(Long instanceId, String additionalInfo) {
        dao.updateInstance(instanceId, WorkflowInstanceStatus.TERMINATED.name(), null, additionalInfo);
    }

    /**
     * Starts an instance of that guid from the first step when instance is null, else completes the
     * step it waits at and goes on.
     */
    public void executeWorkflow(GlobalContext globalContext, Node workflowNode, WorkflowInstanceInfo instance,
            String instanceGuid) {
        if (instance == null) {
            long id = dao.insertInstance(instanceGuid, name(), appId, appVersion, workflow.get("object").getAsString());
            run(globalContext, workflowNode, id, 0);
            return;
        }
        int paused = index(instance.getPausedTasks().get(0));
        audit(globalContext, workflowNode, instance.getId(), paused, "COMPLETED", System.currentTimeMillis(),
                getState(workflowNode), false);
        run(globalContext, workflowNode, instance.getId(), paused + 1);
    }

    /** Runs the instance of that guid from the step. */
    public void executeWorkflowFromGivenElement(GlobalContext globalContext, Node workflowNode, String instanceGuid,
            String elementId) {
        run(globalContext, workflowNode, dao.getWorkflowInstance(name(), instanceGuid).getId(), index(elementId));
    }

    /** @return the node and the context stored with the instance's last run of the task (else its last run) */
    public ContextWorkflowNodeWrapper retrieveWfNodeAndGlobalContext(Long instanceId, String taskId) {
        JsonObject stored = JsonParser.parseString(dao.getNodeContext(instanceId, taskId)).getAsJsonObject();
        Map<String, Object> context = new Gson().fromJson(stored.get("context"),
                new TypeToken<HashMap<String, Object>>() {
                }.getType());
        return new ContextWorkflowNodeWrapper(new JsonNode(stored.getAsJsonObject("node")), new GlobalContext(context));
    }

    private void run(GlobalContext globalContext, Node workflowNode, long instanceId, int from) {
        JsonArray steps = workflow.getAsJsonArray("steps");
        for (int i = from; i < steps.size(); i++) {
            JsonObject step = steps.get(i).getAsJsonObject();
            long started = System.currentTimeMillis();
            String type = step.get("type").getAsString();
            if ("wait".equals(type)) {
                dao.updateInstance(instanceId, WorkflowInstanceStatus.ACTIVE.name(), step.get("id").getAsString(), null);
                audit(globalContext, workflowNode, instanceId, i, "PAUSED", started, null, false);
                return;
            }
            if ("task".equals(type)) {
                String error = call(globalContext, workflowNode, step.get("service").getAsString());
                if (error != null) {
                    dao.updateInstance(instanceId, WorkflowInstanceStatus.FAILED.name(), null, null);
                    audit(globalContext, workflowNode, instanceId, i, "FAILED", started, error, true);
                    return;
                }
                audit(globalContext, workflowNode, instanceId, i, "COMPLETED", started, null, false);
            } else {
                dao.updateInstance(instanceId, WorkflowInstanceStatus.COMPLETED.name(), null, null);
                audit(globalContext, workflowNode, instanceId, i, "COMPLETED", started, null, false);
                return;
            }
        }
    }

    /** @return null when the service did its work, else what went wrong */
    private String call(GlobalContext globalContext, Node workflowNode, String serviceId) {
        JsonObject inputs = new JsonObject();
        ((JsonNode) workflowNode).getJsonElement().getAsJsonObject().entrySet().stream()
                .filter(entry -> entry.getValue().isJsonPrimitive())
                .forEach(entry -> inputs.add(entry.getKey(), entry.getValue()));
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(
                    ConfigUtility.getProperty("WORKFLOW_SERVICES_URL") + "/" + appId + "/" + serviceId).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("X-Kony-API-Version", appVersion);
            if (globalContext.getAdditionalProperty("AUTH_TOKEN") != null) {
                con.setRequestProperty("X-Kony-Authorization", (String) globalContext.getAdditionalProperty("AUTH_TOKEN"));
            }
            try (OutputStream out = con.getOutputStream()) {
                out.write(inputs.toString().getBytes(StandardCharsets.UTF_8));
            }
            String answer;
            try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
                answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JsonObject result = JsonParser.parseString(answer).getAsJsonObject();
            boolean done = result.has("opstatus") && result.get("opstatus").getAsInt() == 0
                    && (!result.has("httpStatusCode") || result.get("httpStatusCode").getAsInt() < 400);
            return done ? null : answer;
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Task service {} of workflow {} failed", serviceId, name(), e);
            return e.toString();
        }
    }

    private void audit(GlobalContext globalContext, Node workflowNode, long instanceId, int index, String status,
            long started, String additionalInfo, boolean retryAllowed) {
        JsonObject step = workflow.getAsJsonArray("steps").get(index).getAsJsonObject();
        JsonObject context = new JsonObject();
        context.addProperty("X-Kony-RequestId", (String) globalContext.getAdditionalProperty("X-Kony-RequestId"));
        context.addProperty("AUTH_TOKEN", (String) globalContext.getAdditionalProperty("AUTH_TOKEN"));
        JsonObject nodeContext = new JsonObject();
        nodeContext.add("node", ((JsonNode) workflowNode).getJsonElement());
        nodeContext.add("context", context);
        JsonObject audit = new JsonObject();
        audit.addProperty("INSTANCE_ID_PK", instanceId);
        audit.addProperty("task_id", step.get("id").getAsString());
        audit.addProperty("task_description", step.get("type").getAsString() + " step " + step.get("id").getAsString()
                + " of " + name());
        audit.addProperty("task_type", step.get("type").getAsString());
        audit.addProperty("current_status", status);
        audit.addProperty("initiated_date", String.valueOf(started));
        audit.addProperty("completed_date", "PAUSED".equals(status) ? "" : String.valueOf(System.currentTimeMillis()));
        audit.addProperty("additional_info", additionalInfo);
        audit.addProperty("node_context", nodeContext.toString());
        audit.addProperty("retry_type", (String) globalContext.getAdditionalProperty("retry_type"));
        audit.addProperty("is_retry_allowed", retryAllowed);
        EventController.getInstance().getEventNotifier()
                .notify(new EventData("system/internal/workflow/auditHistory", new JsonNode(audit)));
    }

    private String getState(Node workflowNode) {
        return String.valueOf(workflowNode.getValue(workflow.get("field").getAsString()).getAsNodePrimitive().getValue());
    }

    private JsonObject step(String id) {
        return workflow.getAsJsonArray("steps").get(index(id)).getAsJsonObject();
    }

    private int index(String id) {
        JsonArray steps = workflow.getAsJsonArray("steps");
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No step " + id + " in workflow " + name());
    }

    private String name() {
        return workflow.get("id").getAsString();
    }
}
