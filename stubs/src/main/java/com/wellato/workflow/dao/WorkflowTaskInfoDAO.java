package com.wellato.workflow.dao;

import com.wellato.workflow.dao.entity.WorkflowEntity;

/*
 * Stand-in for the workflow engine's access to the audited tasks of its instances.
 */
public interface WorkflowTaskInfoDAO {

    /** @return the workflow with the instance and task of the audit row, or null */
    WorkflowEntity getWorkflowDetailsByTaskId(Long workflowTaskId);

    /** @return the workflow with the instance and a task of the step, or null for an unknown instance */
    WorkflowEntity getWorkflowDetailsByInstanceIdAndTaskId(Long workflowInstanceId, String workflowTaskElementId);
}
