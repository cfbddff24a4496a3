package com.wellato.workflow.metadata;

/*
 * Stand-in for the workflow library's metadata store of a tenant.
 */
public interface WorkflowMetadataManager {

    Object getWorkflowMetadata(String workflowId);

    void putWorkflowMetadata(String workflowId, Object metadata);
}
