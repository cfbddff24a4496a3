package com.wellato.workflow.dao.impl;

import com.google.gson.JsonParser;
import com.wellato.workflow.dao.WorkflowInstanceDAO;
import com.wellato.workflow.dao.WorkflowInstanceStatus;
import com.wellato.workflow.dao.WorkflowTaskInfoDAO;
import com.wellato.workflow.dao.entity.WorkflowEntity;
import com.wellato.workflow.dao.entity.WorkflowInstanceInfo;
import com.wellato.workflow.dao.entity.WorkflowTaskInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

/*
 * Stand-in for the workflow engine's storage: its instances (admin table workflow_instance) and
 * the audit rows of their steps (workflow_task_info, written by the audit subscriber).
 */
public class JdbcWorkflowDAO implements WorkflowInstanceDAO, WorkflowTaskInfoDAO {

    private static final String INSTANCE = "SELECT i.id, i.instance_guid, i.status, i.paused_element_id,"
            + " i.workflow_context, i.workflow_name, i.app_id, i.app_version, i.object_name";

    private final DataSource dataSource;

    public JdbcWorkflowDAO(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public WorkflowInstanceInfo getWorkflowInstance(String workflowId, String instanceGuid) {
        WorkflowEntity workflow = query(INSTANCE + " FROM workflow_instance i WHERE i.workflow_name = ? AND i.instance_guid = ?",
                null, workflowId, instanceGuid);
        return workflow == null ? null : workflow.getWorkflowInstanceInfos().get(0);
    }

    @Override
    public WorkflowEntity getWorkflowDetailsByTaskId(Long workflowTaskId) {
        return query(INSTANCE + ", t.task_id FROM workflow_task_info t JOIN workflow_instance i ON i.id = t.instance_id"
                + " WHERE t.id = ?", null, workflowTaskId);
    }

    @Override
    public WorkflowEntity getWorkflowDetailsByInstanceIdAndTaskId(Long workflowInstanceId, String workflowTaskElementId) {
        return query(INSTANCE + " FROM workflow_instance i WHERE i.id = ?", workflowTaskElementId, workflowInstanceId);
    }

    /** Stores a new ACTIVE instance. @return its id */
    public long insertInstance(String instanceGuid, String workflowName, String appId, String appVersion,
            String objectName) {
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement("INSERT INTO workflow_instance (instance_guid, workflow_name,"
                        + " app_id, app_version, object_name, status, workflow_context) VALUES (?, ?, ?, ?, ?, ?, '{}')",
                        Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, instanceGuid, workflowName, appId, appVersion, objectName, WorkflowInstanceStatus.ACTIVE.name());
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                keys.next();
                return keys.getLong(1);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to store the workflow instance " + instanceGuid, e);
        }
    }

    /** Sets the instance's status and the step it waits at (null: none); a note when not null. */
    public void updateInstance(long id, String status, String pausedElementId, String additionalInfo) {
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement("UPDATE workflow_instance SET status = ?, paused_element_id = ?,"
                        + " additional_info = COALESCE(?, additional_info) WHERE id = ?")) {
            bind(ps, status, pausedElementId, additionalInfo, id);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to update the workflow instance " + id, e);
        }
    }

    /** @return the node context of the instance's last audit row of the step, else of its last row; or null */
    public String getNodeContext(long instanceId, String taskId) {
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT node_context FROM workflow_task_info"
                        + " WHERE instance_id = ? ORDER BY task_id = ? DESC, id DESC LIMIT 1")) {
            bind(ps, instanceId, taskId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to read the tasks of workflow instance " + instanceId, e);
        }
    }

    /** @return the workflow with the one instance found and its task: the given one, else the row's */
    private WorkflowEntity query(String sql, String taskId, Object... values) {
        try (Connection con = dataSource.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            bind(ps, values);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                String task = taskId != null ? taskId : rs.getMetaData().getColumnCount() > 9 ? rs.getString(10) : null;
                WorkflowInstanceInfo instance = new WorkflowInstanceInfo(rs.getLong(1), rs.getString(2), rs.getString(3),
                        rs.getString(4) == null ? Collections.emptyList() : List.of(rs.getString(4)),
                        JsonParser.parseString(rs.getString(5)).getAsJsonObject(),
                        task == null ? Collections.emptyList() : List.of(new WorkflowTaskInfo(task)));
                return new WorkflowEntity(rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9),
                        List.of(instance));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to read the workflow instances", e);
        }
    }

    private static void bind(PreparedStatement ps, Object... values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
    }
}
