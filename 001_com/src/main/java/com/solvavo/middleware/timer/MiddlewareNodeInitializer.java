/*
 * Records this node in the node status table at startup and marks it shut down on destroy.
 * initialize acts only in the services WAR. It loads the NodeInfo for the given instance id, then
 * either inserts a new ACTIVE node with the publish timer enabled or sets an existing one back to
 * ACTIVE. It then stores the id under TimerProperties.NODE_ID in the map configuration.
 * NotificationEngine and destroy read the node id back from that property, so initialize must
 * succeed first for them to find this node.
 */
package com.solvavo.middleware.timer;

import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.middleware.dbcommons.dao.NodeStatusDAO;
import com.wellato.middleware.dbcommons.entity.NodeInfo;
import com.solvavo.middleware.common.ServerProperties;
import com.solvavo.middleware.common.TimerProperties;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class MiddlewareNodeInitializer {
    private static final Logger LOGGER = LogManager.getLogger(MiddlewareNodeInitializer.class);

    public static void initialize(String instanceId) {
        if (ServerProperties.isServicesWar()) {
            try {
                NodeStatusDAO nodeStatusDAO = DAOFactory.getDAO(NodeStatusDAO.class);
                LOGGER.debug("NodeId for this node is {}", instanceId);
                NodeInfo nodeInfo = nodeStatusDAO.getNodeInfo(instanceId);
                // A null result means the node has never registered; otherwise the stored row
                // keeps its other fields and only its status changes.
                if (nodeInfo == null) {
                    nodeInfo = new NodeInfo();
                    nodeInfo.setNodeId(instanceId);
                    nodeInfo.setPublishTimerDisabled(false);
                    nodeInfo.setNodeStatus(NodeStatusEnum.ACTIVE.name());
                    LOGGER.debug("Node registration: Registering as new node");
                    DAOFactory.getDAO(NodeStatusDAO.class).addNodeInfo(nodeInfo);
                } else {
                    nodeInfo.setNodeStatus(NodeStatusEnum.ACTIVE.name());
                    LOGGER.debug("Node registration: Already registered, updating the status to ACTIVE");
                    DAOFactory.getDAO(NodeStatusDAO.class).updateNodeInfo(nodeInfo);
                }
                // put the nodeId into map configuration.
                ConfigUtility.addPropertyInMapConfiguration(TimerProperties.NODE_ID.getName(),
                        instanceId);
            } catch (SQLException e) {
                // The property is only set after the insert or update succeeds, so on an SQL error
                // NODE_ID stays unset; the id logged here comes from the environment, not the
                // instanceId argument.
                LOGGER.error("Node registration failed for instance {}",
                        EnvironmentFactory.getEnvironment().getInstanceId(), e);
            }
        }
    }
    
    public static void destroy() {
        try {
            LOGGER.debug("Change node status to shutdown");
            // destroy has no services WAR check and reads the id from configuration instead of
            // taking it as an argument.
            DAOFactory.getDAO(NodeStatusDAO.class).updateNodeStatus(TimerProperties.NODE_ID.getFromConfig(), NodeStatusEnum.SHUTDOWN.name());
        } catch (SQLException e) {
            LOGGER.error("NodeInfo delete failed", e);
        }
    }

    private MiddlewareNodeInitializer() {
        // not called
    }
}
