/*
 * Holds one node's stored values as plain mutable fields with getters and setters and no checks,
 * so callers may fill and read them in any order.
 */
package com.wellato.middleware.dbcommons.entity;

/**
 * A node of the server as the admin database keeps it.
 */
public class NodeInfo {

    private String nodeId;
    private String nodeStatus;
    /**
     * A primitive boolean, so a new instance reads false until it is set.
     */
    private boolean publishTimerDisabled;
    /**
     * A boxed Long, unlike the flag above, so it stays null until a value is set.
     */
    private Long healthAcknowledge;

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeStatus() {
        return nodeStatus;
    }

    public void setNodeStatus(String nodeStatus) {
        this.nodeStatus = nodeStatus;
    }

    public boolean isPublishTimerDisabled() {
        return publishTimerDisabled;
    }

    public void setPublishTimerDisabled(boolean publishTimerDisabled) {
        this.publishTimerDisabled = publishTimerDisabled;
    }

    public Long getHealthAcknowledge() {
        return healthAcknowledge;
    }

    public void setHealthAcknowledge(Long healthAcknowledge) {
        this.healthAcknowledge = healthAcknowledge;
    }
}
