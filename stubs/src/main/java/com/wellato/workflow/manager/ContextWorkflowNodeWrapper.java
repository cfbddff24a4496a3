package com.wellato.workflow.manager;

import com.wellato.component.GlobalContext;
import com.wellato.mapper.model.Node;

/*
 * Stand-in for the workflow engine's stored node and global context of a task.
 */
public class ContextWorkflowNodeWrapper {

    private final Node workflowNode;
    private final GlobalContext globalContext;

    public ContextWorkflowNodeWrapper(Node workflowNode, GlobalContext globalContext) {
        this.workflowNode = workflowNode;
        this.globalContext = globalContext;
    }

    public Node getWorkflowNode() {
        return workflowNode;
    }

    public GlobalContext getGlobalContext() {
        return globalContext;
    }
}
