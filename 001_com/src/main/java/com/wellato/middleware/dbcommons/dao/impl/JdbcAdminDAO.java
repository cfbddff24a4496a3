/*
 * Implements the admin data access interfaces with plain JDBC on one data source: node status
 * rows, timer notifications and their per-node processing status, the environment registration
 * flag, published apps, server certificates and tenant schemas. Each method opens its own
 * connection and closes it, with its statements and result sets, through try-with-resources, so no
 * state is kept between calls besides the data source. Schema-scoped reads build their table name
 * with the table helper.
 */
package com.wellato.middleware.dbcommons.dao.impl;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.registry.ApplicationInfo;
import com.wellato.middleware.dbcommons.dao.ApplicationInfoDAO;
import com.wellato.middleware.dbcommons.dao.EnvironmentDao;
import com.wellato.middleware.dbcommons.dao.EnvironmentDetailsDAO;
import com.wellato.middleware.dbcommons.dao.NodeNotifierDAO;
import com.wellato.middleware.dbcommons.dao.NodeStatusDAO;
import com.wellato.middleware.dbcommons.dao.ServerCertificateDAO;
import com.wellato.middleware.dbcommons.entity.NodeInfo;
import com.wellato.middleware.dbcommons.entity.ServerCertificate;
import com.wellato.middleware.dbcommons.entity.TenantNotifications;
import com.wellato.middleware.dbcommons.entity.TimerNotification;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;

/**
 * The admin database's data access objects over JDBC (schema: {@code admin-schema.sql}).
 */
public class JdbcAdminDAO implements NodeNotifierDAO, NodeStatusDAO, EnvironmentDao, ApplicationInfoDAO,
        ServerCertificateDAO, EnvironmentDetailsDAO {

    private final DataSource dataSource;

    /** @param dataSource the admin database */
    public JdbcAdminDAO(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Timestamp getLastNotificationTimeStamp() throws SQLException {
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT MAX(updated_date) FROM timer_notification");
                ResultSet rs = ps.executeQuery()) {
            // MAX over an empty table still yields one row holding SQL NULL, which getTimestamp
            // returns as null.
            return rs.next() ? rs.getTimestamp(1) : null;
        }
    }

    @Override
    public TenantNotifications getNotifications(Timestamp after, Function<TimerNotification, String> groupBy)
            throws SQLException {
        Map<String, List<TimerNotification>> groups = new LinkedHashMap<>();
        // Starts at the given time, so a call that finds no rows hands that same time back as the
        // last one.
        Timestamp last = after;
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT id, tenant_id, action, details, updated_date"
                        + " FROM timer_notification WHERE ? IS NULL OR updated_date > ? ORDER BY updated_date, id")) {
            // The time is bound twice: when it is null the first test matches every row, otherwise
            // only rows updated strictly after it count. Ordering by time and then id makes the
            // last row read the newest.
            ps.setTimestamp(1, after);
            ps.setTimestamp(2, after);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    TimerNotification notification = new TimerNotification(rs.getLong(1), rs.getString(2),
                            rs.getString(3), rs.getString(4), rs.getTimestamp(5));
                    // The LinkedHashMap keeps groups in the order their first notification was
                    // read, and each list stays in time order.
                    groups.computeIfAbsent(groupBy.apply(notification), k -> new ArrayList<>()).add(notification);
                    last = notification.getUpdatedDate();
                }
            }
        }
        return new TenantNotifications(groups, last);
    }

    @Override
    public NodeInfo getNodeInfo(String nodeId) throws SQLException {
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT node_status, publish_timer_disabled,"
                        + " health_acknowledge FROM node_info WHERE node_id = ?")) {
            ps.setString(1, nodeId);
            try (ResultSet rs = ps.executeQuery()) {
                // An unknown node gives null, not an empty object.
                if (!rs.next()) {
                    return null;
                }
                NodeInfo nodeInfo = new NodeInfo();
                nodeInfo.setNodeId(nodeId);
                nodeInfo.setNodeStatus(rs.getString(1));
                nodeInfo.setPublishTimerDisabled(rs.getBoolean(2));
                long ack = rs.getLong(3);
                // getLong returns 0 for SQL NULL, so wasNull keeps a missing acknowledgement apart
                // from a real 0.
                nodeInfo.setHealthAcknowledge(rs.wasNull() ? null : ack);
                return nodeInfo;
            }
        }
    }

    @Override
    public void addNodeInfo(NodeInfo nodeInfo) throws SQLException {
        // Both statements put node_id fourth and the other columns in the same order, so the one
        // binder below serves insert and update.
        update("INSERT INTO node_info (node_status, publish_timer_disabled, health_acknowledge, node_id)"
                + " VALUES (?, ?, ?, ?)", nodeInfo);
    }

    @Override
    public void updateNodeInfo(NodeInfo nodeInfo) throws SQLException {
        update("UPDATE node_info SET node_status = ?, publish_timer_disabled = ?, health_acknowledge = ?"
                + " WHERE node_id = ?", nodeInfo);
    }

    private void update(String sql, NodeInfo nodeInfo) throws SQLException {
        try (Connection con = dataSource.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, nodeInfo.getNodeStatus());
            ps.setBoolean(2, nodeInfo.isPublishTimerDisabled());
            // A null acknowledgement is written as SQL NULL of type BIGINT, since setLong cannot
            // take null.
            if (nodeInfo.getHealthAcknowledge() == null) {
                ps.setNull(3, Types.BIGINT);
            } else {
                ps.setLong(3, nodeInfo.getHealthAcknowledge());
            }
            ps.setString(4, nodeInfo.getNodeId());
            ps.executeUpdate();
        }
    }

    @Override
    public void updateNodeStatus(String nodeId, String status) throws SQLException {
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement("UPDATE node_info SET node_status = ? WHERE node_id = ?")) {
            ps.setString(1, status);
            ps.setString(2, nodeId);
            ps.executeUpdate();
        }
    }

    @Override
    public void updateNotificationProcessStatus(NodeInfo nodeInfo, long notificationId, String action, String status,
            String errorMessage) throws SQLException {
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement("REPLACE INTO notification_process_status"
                        + " (node_id, notification_id, action, status, error_message) VALUES (?, ?, ?, ?, ?)")) {
            ps.setString(1, nodeInfo.getNodeId());
            ps.setLong(2, notificationId);
            ps.setString(3, action);
            ps.setString(4, status);
            ps.setString(5, errorMessage);
            ps.executeUpdate();
        }
    }

    @Override
    public boolean isEnvironmentRegistered(EnvironmentConfigBean configBean) throws SQLException {
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement(
                        "SELECT prop_value FROM environment_details WHERE prop_key = 'ENVIRONMENT_REGISTERED'");
                ResultSet rs = ps.executeQuery()) {
            // A missing row gives false; Boolean.parseBoolean accepts only true, in any letter
            // case, so every other value is false.
            return rs.next() && Boolean.parseBoolean(rs.getString(1));
        }
    }

    /** An app id of null reads every published app. */
    @Override
    public List<ApplicationInfo> getAppInfoList(String appId, String schema, String envGuid) throws SQLException {
        // The table name goes into the SQL text because identifiers cannot be bound; only the app
        // id is a parameter.
        String table = table(schema, "application");
        List<ApplicationInfo> apps = new ArrayList<>();
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT app_id, version, definition FROM " + table
                        + " WHERE ? IS NULL OR app_id = ?")) {
            // As in getNotifications, the id is bound twice, so a null id matches every row.
            ps.setString(1, appId);
            ps.setString(2, appId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    apps.add(new ApplicationInfo(new AppVersion(rs.getString(1), rs.getString(2)), rs.getString(3)));
                }
            }
        }
        return apps;
    }

    @Override
    public List<ServerCertificate> getAllServerCertificates(String schema) throws SQLException {
        List<ServerCertificate> certificates = new ArrayList<>();
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT cert_name, certificate FROM "
                        + table(schema, "server_certificate"));
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Each row becomes one certificate from its name and certificate columns; an empty
                // table gives an empty list.
                certificates.add(new ServerCertificate(rs.getString(1), rs.getString(2)));
            }
        }
        return certificates;
    }

    @Override
    public void getAllTenantSchemas(Consumer<String> schemaConsumer) throws SQLException {
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT schema_name FROM tenant");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // The consumer runs for each row while the connection is still open; an exception
                // it throws stops the loop, and the resources are still closed.
                schemaConsumer.accept(rs.getString(1));
            }
        }
    }

    /** @return the table of the schema, the default schema's when blank */
    private static String table(String schema, String table) {
        // Example: schema t1 and table application give t1.application; a null, empty or blank
        // schema gives application.
        return StringUtils.isBlank(schema) ? table : schema + "." + table;
    }
}
