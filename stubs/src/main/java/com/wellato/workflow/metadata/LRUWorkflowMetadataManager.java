package com.wellato.workflow.metadata;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Stand-in for the workflow library's metadata store that keeps the most recently used entries.
 */
public class LRUWorkflowMetadataManager extends WorkflowMetadataManagerImpl {

    public LRUWorkflowMetadataManager(int limit) {
        super(Collections.synchronizedMap(new LinkedHashMap<String, WorkFlowMetadata>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, WorkFlowMetadata> eldest) {
                return size() > limit;
            }
        }));
    }
}
