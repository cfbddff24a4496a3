package com.wellato.workflow.dao.entity;

import java.util.List;

/*
 * Stand-in for the workflow engine's workflow: its name (which is also its id), the app (service
 * name and version) and object it is linked to, and the instances it was read with.
 */
public class WorkflowEntity {

    private final String name;
    private final String linkedObjSvcName;
    private final String linkedObjSvcVer;
    private final String linkedObjName;
    private final List<WorkflowInstanceInfo> workflowInstanceInfos;

    public WorkflowEntity(String name, String linkedObjSvcName, String linkedObjSvcVer, String linkedObjName,
            List<WorkflowInstanceInfo> workflowInstanceInfos) {
        this.name = name;
        this.linkedObjSvcName = linkedObjSvcName;
        this.linkedObjSvcVer = linkedObjSvcVer;
        this.linkedObjName = linkedObjName;
        this.workflowInstanceInfos = workflowInstanceInfos;
    }

    public String getId() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getLinkedObjSvcName() {
        return linkedObjSvcName;
    }

    public String getLinkedObjSvcVer() {
        return linkedObjSvcVer;
    }

    public String getLinkedObjName() {
        return linkedObjName;
    }

    public List<WorkflowInstanceInfo> getWorkflowInstanceInfos() {
        return workflowInstanceInfos;
    }
}
