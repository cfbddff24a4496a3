package com.wellato.workflow.metadata;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for the workflow library's unbounded metadata store.
 */
public class WorkflowMetadataManagerImpl implements WorkflowMetadataManager {

    private final Map<String, Object> metadata;

    public WorkflowMetadataManagerImpl() {
        this(new ConcurrentHashMap<>());
    }

    protected WorkflowMetadataManagerImpl(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    @Override
    public Object getWorkflowMetadata(String workflowId) {
        return metadata.get(workflowId);
    }

    @Override
    public void putWorkflowMetadata(String workflowId, Object value) {
        metadata.put(workflowId, value);
    }
}
