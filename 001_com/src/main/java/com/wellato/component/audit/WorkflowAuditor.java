/*
 * Records workflow task history by turning one audit node into a row of the task info table. The
 * log method reads the instance key, then createTaskInfo reads the task fields, opens a connection
 * from the admin data source and runs one parameterised insert. Failures inside log's try block,
 * whether a parse error or a wrapped SQL error, are logged with the task description rather than
 * passed to the caller.
 */
package com.wellato.component.audit;

import com.wellato.mapper.model.Node;
import com.wellato.middleware.common.Closer;
import com.wellato.middleware.db.manager.DatabaseManager;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** This is the WorkflowAuditor class which creates the task info records.
 */
public class WorkflowAuditor implements Auditor {

    private static final Logger LOGGER = LogManager.getLogger(WorkflowAuditor.class);

    public WorkflowAuditor() {
    }

    /**
     * Log the provided details
     *
     * @param auditNode
     * @throws MiddlewareException
     */
    @Override
    public void log(final Node auditNode) throws MiddlewareException {
        // Starts at 0 so it has a value before parsing; it is only read inside the try block.
        int instanceIdPk = 0;
        try {
            // The key is turned into text and then parsed, so a value of 42 becomes "42" and then
            // 42, while text that is not an integer, such as "42.0", throws NumberFormatException
            // and ends in the catch block below.
            final String instanceIdPkString = String.valueOf(auditNode.getValue("INSTANCE_ID_PK").getAsNodePrimitive().getValue());

            instanceIdPk = Integer.parseInt(instanceIdPkString);
            LOGGER.debug("Inserting the instance history for instance map id {}", instanceIdPk);

            //insert task info records
            createTaskInfo(auditNode, instanceIdPk);
        } catch (Exception e) {
            // The description may be the missing field itself, so it is read as an optional one.
            String task_description = auditNode.getValue("task_description") != null ?
                    String.valueOf(auditNode.getValue("task_description").getAsNodePrimitive().getValue()) : null;
            // Logs the task description, or null when the node has none, so a failed insert can be
            // traced to its task.
            LOGGER.error("Exception while auditing task info {}", task_description, e);
        }

    }

    /**
     * Create the task info record in DB for the given instance
     *
     * @param auditNode
     * @param instanceIdPk
     * @throws MiddlewareException
     */
    private void createTaskInfo(final Node auditNode, final int instanceIdPk) throws MiddlewareException {

        // The six values read here before the optional ones are required: getValue returning null
        // for any of them makes getAsNodePrimitive throw NullPointerException, which log catches.
        final String taskId = String
                .valueOf(auditNode.getValue("task_id").getAsNodePrimitive().getValue());
        final String taskDescription = String
                .valueOf(auditNode.getValue("task_description").getAsNodePrimitive().getValue());
        final String taskType = String
                .valueOf(auditNode.getValue("task_type").getAsNodePrimitive().getValue());
        final String taskStatus = String
                .valueOf(auditNode.getValue("current_status").getAsNodePrimitive().getValue());
        final String initiatedDate = String
                .valueOf(auditNode.getValue("initiated_date").getAsNodePrimitive().getValue());
        final String completedDate = String
                .valueOf(auditNode.getValue("completed_date").getAsNodePrimitive().getValue());
        // Optional fields are checked for null first and stay null when absent, so the matching
        // columns are written as SQL NULL.
        final String createdBy = auditNode.getValue("created_by") != null ?
                String.valueOf(auditNode.getValue("created_by").getAsNodePrimitive().getValue()) :
                null;
        final String updatedBy = auditNode.getValue("updated_by") != null ?
                String.valueOf(auditNode.getValue("updated_by").getAsNodePrimitive().getValue()) :
                null;
        final String additionalInfo = auditNode.getValue("additional_info") != null ?
                String.valueOf(auditNode.getValue("additional_info").getAsNodePrimitive().getValue()) :
                null;
        final String workflowNodeInfo = getWfNodeContextJson(auditNode);

        final String retryType = getRetryType(auditNode);

        boolean markedForRetry = isRetryAllowedForTask(auditNode);

        LOGGER.debug("Inserting workflow history for task id {}", taskId);
        // The index is incremented before each setObject, so the first parameter is 1 and the
        // fifteen values must keep the placeholder order of INSERT_TASK_INFO_QUERY.
        int index = 0;
        ResultSet instanceMapIdResultSet = null;
        // The connection is opened outside try-with-resources and closed in the finally block, so
        // it is released whether or not the insert succeeds.
        final Connection connection = getConnection();
        try (final PreparedStatement pstmtInsertTaskInfo = connection.prepareStatement(
                WorkflowAuditConstants.INSERT_TASK_INFO_QUERY)) {

            index++;
            pstmtInsertTaskInfo.setObject(index, instanceIdPk);
            index++;
            pstmtInsertTaskInfo.setObject(index, taskId);
            index++;
            pstmtInsertTaskInfo.setObject(index, taskDescription);
            index++;
            pstmtInsertTaskInfo.setObject(index, taskType);
            index++;
            pstmtInsertTaskInfo.setObject(index, taskStatus);
            index++;
            pstmtInsertTaskInfo.setObject(index, additionalInfo);
            index++;
            pstmtInsertTaskInfo.setObject(index, workflowNodeInfo);
            index++;
            pstmtInsertTaskInfo.setObject(index, retryType);
            index++;
            pstmtInsertTaskInfo.setObject(index, markedForRetry);
            index++;
            // The initiated date is read as epoch milliseconds; for example "1000" becomes a
            // Timestamp one second after the epoch.
            pstmtInsertTaskInfo.setObject(index, new Timestamp(Long.parseLong(initiatedDate)));
            index++;
            // A blank completed date is stored as NULL, which covers tasks that have not finished.
            final Timestamp completedOn =
                    StringUtils.isNotBlank(completedDate) ?
                            new Timestamp(Long.valueOf(completedDate)) :
                            null;
            pstmtInsertTaskInfo.setObject(index, completedOn);
            index++;
            pstmtInsertTaskInfo.setObject(index, createdBy);
            index++;
            pstmtInsertTaskInfo.setObject(index, updatedBy);
            index++;
            // The last two parameters are each set to the current time, taken by two separate
            // clock reads.
            pstmtInsertTaskInfo.setObject(index, new Timestamp(System.currentTimeMillis()));
            index++;
            pstmtInsertTaskInfo.setObject(index, new Timestamp(System.currentTimeMillis()));
            pstmtInsertTaskInfo.executeUpdate();

        } catch (final Exception e) {
            // Any failure while binding or executing is wrapped as a tenant SQL error, which log
            // then catches and logs.
            throw new MiddlewareException(Opstatus.TENANT_SQL_ERROR, new Object[] { e });
        } finally {
            Closer.closeQuietly(instanceMapIdResultSet);
            Closer.closeQuietly(connection);
        }
    }

    /**
     * Absent flag means false; otherwise Boolean.valueOf is true only for the text "true" in any
     * letter case, so "yes" or "1" give false.
     */
    private boolean isRetryAllowedForTask(Node auditNode) {
        boolean markedForRetry = false;
        if(auditNode.getValue("is_retry_allowed") != null)
            markedForRetry = Boolean.valueOf(auditNode.getValue("is_retry_allowed").getAsNodePrimitive().getValue().toString());
        return markedForRetry;
    }

    private String getRetryType(Node auditNode) {
        return auditNode.getValue("retry_type") != null ?
                String.valueOf(auditNode.getValue("retry_type").getAsNodePrimitive().getValue()) :
                null;
    }

    /**
     * Returns the node context as text, or null when the node has no such field.
     */
    private String getWfNodeContextJson(Node auditNode){
        return auditNode.getValue("node_context") != null ?
                String.valueOf(auditNode.getValue("node_context").getAsNodePrimitive().getValue()) :
                null;
    }

    /**
     * getConnection
     *
     * @return Connection
     * @throws MiddlewareException
     */
    private Connection getConnection() throws MiddlewareException {

        LOGGER.debug("getting connection ");
        final DatabaseManager dbManager = DatabaseManagerFactory.getDatabaseManager();

        try {
            // Each call asks the admin data source for a new connection, which the caller must
            // close; an SQLException becomes a MiddlewareException with the same tenant SQL error
            // status.
            return dbManager.getAdminDataSource().getConnection();
        } catch (final SQLException e) {
            throw new MiddlewareException(Opstatus.TENANT_SQL_ERROR, new Object[] { e });
        }
    }

}
