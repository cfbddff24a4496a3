package com.wellato.component.audit;

/**
 * SQL of the workflow audit.
 */
public final class WorkflowAuditConstants {

    /** Inserts one row of a workflow task (admin table workflow_task_info). */
    public static final String INSERT_TASK_INFO_QUERY = "INSERT INTO workflow_task_info (instance_id, task_id,"
            + " task_description, task_type, status, additional_info, node_context, retry_type, is_retry_allowed,"
            + " initiated_date, completed_date, created_by, updated_by, created_on, updated_on)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private WorkflowAuditConstants() {
    }
}
