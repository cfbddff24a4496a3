package com.wellato.workflow.util;

import com.google.gson.JsonObject;
import com.wellato.mapper.model.Node;
import com.wellato.mapper.model.impl.json.JsonNode;

/*
 * Stand-in for the workflow engine's node helpers.
 */
public final class WorkflowNodeUtils {

    private WorkflowNodeUtils() {
    }

    /** @return the node of an instance's workflow context */
    public static Node getWorkflowContextNode(JsonObject workflowContext) {
        return new JsonNode(workflowContext);
    }
}
