package com.wellato.workflow.metadata;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;
import com.wellato.workflow.manager.WorkflowService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Stand-in for the workflow library's unbounded metadata store. A workflow is read, the first time
 * it is asked for, from the published apps of the admin database (table application): the service
 * of that id and of type workflow in an app's definition, the app's highest version first.
 */
public class WorkflowMetadataManagerImpl implements WorkflowMetadataManager {

    private static final Logger LOGGER = LogManager.getLogger(WorkflowMetadataManagerImpl.class);

    private final Map<String, WorkFlowMetadata> metadata;

    public WorkflowMetadataManagerImpl() {
        this(new ConcurrentHashMap<>());
    }

    protected WorkflowMetadataManagerImpl(Map<String, WorkFlowMetadata> metadata) {
        this.metadata = metadata;
    }

    @Override
    public WorkFlowMetadata getWorkflowMetadataByName(String workflowName) {
        return workflowName == null ? null : metadata.computeIfAbsent(workflowName, WorkflowMetadataManagerImpl::load);
    }

    private static WorkFlowMetadata load(String workflowName) {
        try (Connection con = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
                PreparedStatement ps = con.prepareStatement(
                        "SELECT app_id, version, definition FROM application ORDER BY version DESC");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                JsonObject definition = JsonParser.parseString(rs.getString(3)).getAsJsonObject();
                for (JsonElement service : definition.getAsJsonArray("services")) {
                    JsonObject workflow = service.getAsJsonObject();
                    if (workflowName.equals(workflow.get("id").getAsString())
                            && "workflow".equals(workflow.get("serviceType").getAsString())) {
                        return new WorkFlowMetadata(workflowName,
                                new WorkflowService(rs.getString(1), rs.getString(2), workflow));
                    }
                }
            }
        } catch (SQLException | RuntimeException e) {
            LOGGER.error("Unable to read the workflow {}", workflowName, e);
        }
        return null;
    }
}
