package com.wellato.workflow.dao;

import com.wellato.workflow.dao.entity.WorkflowInstanceInfo;

/*
 * Stand-in for the workflow engine's access to its instances.
 */
public interface WorkflowInstanceDAO {

    /** @return the workflow's instance of that guid, or null */
    WorkflowInstanceInfo getWorkflowInstance(String workflowId, String instanceGuid);
}
