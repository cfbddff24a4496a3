/*
 * Drives the TicketFlow workflow by writing the sample app's Ticket and Customer objects over
 * HTTP, then reads the workflow's state straight from the admin database. A stub JSON backend and
 * the web app are started once, and the app is told to send workflow service calls back to itself.
 * instance() condenses an instance to "status paused-step task-rows", and await polls until that
 * text matches. Every record id ends in RUN, so rows left in the same database by earlier runs are
 * never matched.
 */
package com.solvavo.middleware.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.api.events.EventData;
import com.solvavo.middleware.appservices.workflow.WorkflowRetryEventListener;
import com.solvavo.middleware.appservices.workflow.WorkflowTaskExecutionServiceImpl;
import com.solvavo.middleware.objservices.runtime.metadata.FieldMetadata;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.solvavo.middleware.service.registry.ServiceRegistry;
import com.wellato.component.audit.WorkflowAuditSubscriber;
import com.wellato.component.audit.WorkflowAuditor;
import com.wellato.mapper.model.impl.json.JsonNode;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;
import com.wellato.workflow.manager.WorkflowTaskExecutionService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.json.StubJson;

/**
 * The sample app's Ticket object, whose status runs the workflow TicketFlow (review, check the
 * ticket's customer, done), over HTTP; a task's retry through the events servlet; a timer's
 * continuation and the task audit called directly.
 */
public class WorkflowTest {

    private static final String DATA = "/middleware/services/data/v1/sample/objects/";
    /**
     * Eight characters of a random UUID, appended to every record id. instanceId looks tickets up
     * by this suffix.
     */
    private static final String RUN = UUID.randomUUID().toString().substring(0, 8);
    private static StubJson json;
    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        json = new StubJson(0, null);
        json.start();
        // The backend URL uses the port the stub reports after start.
        System.setProperty("JSON_BACKEND_URL", "http://127.0.0.1:" + json.getPort());
        jetty = new WebAppJetty("/middleware", "true");
        // Set after the server is built, because the URL needs the server's own base URL; the
        // workflow calls back into this server.
        System.setProperty("WORKFLOW_SERVICES_URL", jetty.baseUrl() + "/middleware/services");
        // Writes to the sample app must wait until the app is loaded.
        WebAppJetty.awaitApp("sample");
        // Customer C1 is shared by the tickets T1, T2 and T4, so the workflow finds it when it
        // checks the ticket's customer.
        write("POST", "Customer", "{'id':'C1-" + RUN + "','name':'Ann','city':'Oslo'}");
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        json.stop();
    }

    @Test
    public void writesOfTheWorkflowFieldRunTheWorkflow() throws Exception {
        String ticket = "{'id':'T1-" + RUN + "','customer':'C1-" + RUN + "','status':'%s'}";
        write("POST", "Ticket", String.format(ticket, "Submitted"));
        // Creating the ticket starts an instance that pauses at review with one task row.
        awaitInstance("T1", "ACTIVE review 1");
        write("PUT", "Ticket", String.format(ticket, "Approved"));
        // A status change moves the paused instance on to completion; it then has four task rows.
        awaitInstance("T1", "COMPLETED null 4");
        // Writing the same status again is no change of the workflow field, so it succeeds even
        // though the workflow has ended.
        assertEquals(0, answer(write("PUT", "Ticket", String.format(ticket, "Approved"))).get("opstatus").getAsInt());

        // A different status after completion is refused with opstatus 700005.
        assertEquals(JsonParser.parseString("{'errmsg':'Updates to the workflow instance is not allowed after workflow is"
                + " [COMPLETED]','opstatus':700005}"), answer(write("PUT", "Ticket", String.format(ticket, "Rejected"))));
        // The refused write never reached the backend, which still holds Approved, and the
        // instance is unchanged.
        assertTrue(read("Ticket").contains("\"id\":\"T1-" + RUN + "\",\"customer\":\"C1-" + RUN + "\",\"status\":\"Approved\""));
        assertEquals("COMPLETED null 4", instance("T1"));

        // Changes the cached metadata of the loaded app in place; the finally block puts the id
        // back so later tests find the workflow.
        FieldMetadata status = KonyAppCache.getInstance().getAppMetadata(new AppVersion("sample", "1.0"))
                .getObjectMetadata("Ticket").getWorkflowField();
        status.setWorkflowId("Nope");
        try {
            assertEquals(JsonParser.parseString("{'errmsg':'Workflow not found with id [Nope]. Please republish the Fabric"
                    + " app.','opstatus':700002}"), answer(write("POST", "Ticket", "{'id':'T9-" + RUN + "','status':'New'}")));
        } finally {
            status.setWorkflowId("TicketFlow");
        }
        // A create whose workflow is not found is not stored either.
        assertTrue(!read("Ticket").contains("T9-" + RUN));
    }

    @Test
    public void theGateRunsOnlyOnAChangeOfAWorkflowField() throws Exception {
        write("POST", "Ticket", "{'id':'T2-" + RUN + "','customer':'C1-" + RUN + "','status':'Submitted'}");
        awaitInstance("T2", "ACTIVE review 1");
        // Only the customer changes, not the status, so the workflow is not touched even though C2
        // does not exist yet.
        write("PUT", "Ticket", "{'id':'T2-" + RUN + "','customer':'C2-" + RUN + "','status':'Submitted'}");
        // A null status is also accepted without starting or updating anything.
        assertEquals(0, answer(write("PUT", "Ticket", "{'id':'T2-" + RUN + "','customer':'C2-" + RUN + "','status':null}"))
                .get("opstatus").getAsInt());
        assertEquals(0, answer(write("POST", "Customer", "{'id':'C2-" + RUN + "','name':'Bo','city':'Lima'}"))
                .get("opstatus").getAsInt());
        // Deleting the record ends its instance as TERMINATED, with the deletion noted in
        // additional_info.
        write("DELETE", "Ticket", "{'id':'T2-" + RUN + "'}");
        WebAppJetty.await(() -> instance("T2").startsWith("TERMINATED"));
        assertEquals("TERMINATED null 1", instance("T2"));
        assertEquals(1, rows("SELECT COUNT(*) FROM workflow_instance WHERE additional_info LIKE"
                + " 'Associated record %-%-%-%-% has been deleted in the backend.' AND id = ?", instanceId("T2")));
        // No task row mentions C2, so the customer change never reached the workflow.
        assertEquals(0, rows("SELECT COUNT(*) FROM workflow_task_info WHERE node_context LIKE ?", "%C2-" + RUN + "%"));
    }

    @Test
    public void aFailedTaskIsRetriedByItsEvent() throws Exception {
        String ticket = "{'id':'T3-" + RUN + "','customer':'C3-" + RUN + "','status':'%s'}";
        write("POST", "Ticket", String.format(ticket, "Submitted"));
        awaitInstance("T3", "ACTIVE review 1");
        // C3 does not exist yet, so the check step fails and the instance ends FAILED with three
        // task rows.
        write("PUT", "Ticket", String.format(ticket, "Approved"));
        awaitInstance("T3", "FAILED null 3");
        write("POST", "Customer", "{'id':'C3-" + RUN + "','name':'Cy','city':'Rome'}");
        // The id of the failed task; rows parses the single column as a long.
        long task = rows("SELECT t.id FROM workflow_task_info t WHERE t.status = 'FAILED' AND t.instance_id = ?", instanceId("T3"));
        // After the customer is created, raising the retry event with the task id gets an empty
        // answer, and the instance then completes with five rows.
        assertEquals("", raise(task));
        awaitInstance("T3", "COMPLETED null 5");
        assertEquals(2, rows("SELECT COUNT(*) FROM workflow_task_info WHERE retry_type = 'MANUAL' AND instance_id = ?",
                instanceId("T3")));

        List<String> messages = WebAppJetty.messagesOf(WorkflowRetryEventListener.class);
        // A negative id and a JSON string are each handled by the listener asynchronously; each
        // logs one error, which is why the test waits for two messages.
        raise(-1);
        raise("\"abc\"");
        WebAppJetty.await(() -> messages.size() == 2);
        assertEquals(List.of("Exception occured while processing the workflow retry",
                "Exception occured while processing the workflow retry"), messages);
    }

    @Test
    public void aTimerGoesOnFromAStep() throws Exception {
        write("POST", "Ticket", "{'id':'T4-" + RUN + "','customer':'C1-" + RUN + "','status':'Submitted'}");
        awaitInstance("T4", "ACTIVE review 1");
        ((WorkflowTaskExecutionServiceImpl) ServiceRegistry.getService(WorkflowTaskExecutionService.class))
                .executeWorkflowFromTask(instanceId("T4"), "check");
        awaitInstance("T4", "COMPLETED null 3");
    }

    @Test
    public void aTaskAuditIsOneRow() throws Exception {
        WorkflowAuditSubscriber subscriber = new WorkflowAuditSubscriber();
        List<String> messages = WebAppJetty.messagesOf(WorkflowAuditor.class);
        // Four audit events are sent: a numeric id with an empty completed date, the same id as
        // text with a completed date, an unparsable initiated date, and no id. Only the first two
        // make rows; the last two each log one message.
        subscriber.onEvent(audit("{'INSTANCE_ID_PK':42,'initiated_date':'1700000000000','completed_date':''}"));
        subscriber.onEvent(audit("{'INSTANCE_ID_PK':'42','initiated_date':'1700000000000','completed_date':'1700000005000'}"));
        subscriber.onEvent(audit("{'INSTANCE_ID_PK':42,'initiated_date':'abc','completed_date':''}"));
        subscriber.onEvent(audit("{'initiated_date':'1700000000000','completed_date':''}"));
        // Dates are epoch milliseconds: 1700000000000 ms is FROM_UNIXTIME(1700000000), and an
        // empty completed date is stored as NULL.
        assertEquals(1, rows("SELECT COUNT(*) FROM workflow_task_info WHERE task_description = ? AND instance_id = 42"
                + " AND completed_date IS NULL AND initiated_date = FROM_UNIXTIME(1700000000)", "Review " + RUN));
        assertEquals(1, rows("SELECT COUNT(*) FROM workflow_task_info WHERE task_description = ?"
                + " AND completed_date = FROM_UNIXTIME(1700000005)", "Review " + RUN));
        assertEquals(2, rows("SELECT COUNT(*) FROM workflow_task_info WHERE task_description = ?", "Review " + RUN));
        assertEquals(List.of("Exception while auditing task info Review " + RUN,
                "Exception while auditing task info Review " + RUN), messages);
    }

    /**
     * Adds the fixed task fields to the given ones and wraps them as an event on the audit history
     * topic.
     */
    private static EventData audit(String fields) {
        JsonObject audit = JsonParser.parseString(fields).getAsJsonObject();
        audit.addProperty("task_id", "review");
        audit.addProperty("task_description", "Review " + RUN);
        audit.addProperty("task_type", "wait");
        audit.addProperty("current_status", "PAUSED");
        return new EventData("system/internal/workflow/auditHistory", new JsonNode(audit));
    }

    /** Writes the object with a request cache id of its own. @return the answer */
    private static String write(String method, String object, String body) throws Exception {
        // Single quotes are turned into double quotes, so bodies can be written inside Java
        // strings; each call sends a new random request cache id.
        return WebAppJetty.read(jetty.send(method, DATA + object, "application/json", body.replace('\'', '"'),
                "X-Kony-RequestCacheId", UUID.randomUUID().toString()));
    }

    private static String read(String object) throws Exception {
        return WebAppJetty.read(jetty.send("GET", DATA + object, null, null));
    }

    private static JsonObject answer(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static String raise(Object task) throws Exception {
        // The task is put into the JSON as it is, so a number becomes numeric data and "\"abc\""
        // becomes a JSON string.
        return jetty.post("/middleware/ServerEvents/Raise", "{\"topic\":\"system/internal/listener/workflow/retry\",\"data\":"
                + task + "}");
    }

    private static void awaitInstance(String ticket, String expected) throws Exception {
        WebAppJetty.await(() -> expected.equals(instance(ticket)));
    }

    /** @return "status paused-step audit-rows" of the ticket's workflow instance */
    private static String instance(String ticket) {
        // The inner join shows an instance only once it has at least one task row.
        try {
            return query("SELECT i.status, i.paused_element_id, COUNT(t.id) FROM workflow_instance i JOIN"
                    + " workflow_task_info t ON t.instance_id = i.id WHERE i.id = ? GROUP BY i.id", instanceId(ticket));
        } catch (RuntimeException e) {
            // Before the instance exists, the query or the id lookup throws; the exception text is
            // returned so await's comparison fails and it keeps polling.
            return e.toString();
        }
    }

    private static long instanceId(String ticket) {
        // The latest instance whose task rows hold the ticket's id in their node context. While
        // there is none, MAX gives null, and query throws.
        return rows("SELECT MAX(instance_id) FROM workflow_task_info WHERE node_context LIKE ?",
                "%\"id\":\"" + ticket + "-" + RUN + "\"%");
    }

    private static long rows(String sql, Object... params) {
        return Long.parseLong(query(sql, params));
    }

    /** @return the columns of the first row, joined by spaces */
    private static String query(String sql, Object... params) {
        try (Connection con = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
                PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            // Only the first row is read. With no row, getString throws a SQLException, which is
            // rethrown as IllegalStateException; a null first column makes the StringBuilder
            // throw.
            ResultSet rs = ps.executeQuery();
            rs.next();
            StringBuilder row = new StringBuilder(rs.getString(1));
            for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                row.append(' ').append(rs.getString(i));
            }
            return row.toString();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
