package com.wellato.workflow.metadata;

/*
 * Stand-in for the workflow library's metadata store of a tenant.
 */
public interface WorkflowMetadataManager {

    /** @return the workflow of that name, or null when no published app defines it */
    WorkFlowMetadata getWorkflowMetadataByName(String workflowName);
}
