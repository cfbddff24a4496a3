package com.wellato.middleware.dbcommons.dao;

import com.wellato.middleware.dbcommons.entity.NodeInfo;

import java.sql.SQLException;

/**
 * Reads and writes the nodes of the server and their notification status.
 */
public interface NodeStatusDAO {

    /** @return the node, or null when unknown */
    NodeInfo getNodeInfo(String nodeId) throws SQLException;

    /** Adds a node. */
    void addNodeInfo(NodeInfo nodeInfo) throws SQLException;

    /** Updates a node's status, timer flag and health acknowledgement. */
    void updateNodeInfo(NodeInfo nodeInfo) throws SQLException;

    /** Updates a node's status. */
    void updateNodeStatus(String nodeId, String status) throws SQLException;

    /** Records how a node processed a notification. */
    void updateNotificationProcessStatus(NodeInfo nodeInfo, long notificationId, String action, String status,
            String errorMessage) throws SQLException;
}
