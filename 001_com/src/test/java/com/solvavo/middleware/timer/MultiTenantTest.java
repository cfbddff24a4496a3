/*
 * Starts one web app in multi-tenant mode with a short timer, then checks that the Host header
 * picks the tenant and that admin-database notifications change only the tenant they name. The
 * class setup sets the system properties before the WebAppJetty is built, and keeps the log lists
 * of the timer and the composite filter so tests can search them. removeBye runs before start and
 * after stop, so a bye service added by one run does not carry into the next. post sends every
 * request with an explicit Host header.
 */
package com.solvavo.middleware.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.middleware.entry.WebAppJetty;
import com.solvavo.middleware.servlet.filters.KonyCompositeFilter;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web app in multi-tenant mode (MULTI_TENANT=true; its own JVM): the request's host name
 * names the tenant, whose apps come from its own database (t1, t2 of scripts/db.sh); the
 * multi-tenant timer applies the notifications of the loaded tenants.
 */
public class MultiTenantTest {

    private static final String HELLO = "/middleware/services/shop/hello";
    /**
     * Appends a javascript service with id bye to t2's shop definition. removeBye takes it out
     * again by index 1, so the definition must otherwise hold a single service.
     */
    private static final String ADD_BYE = "UPDATE t2.application SET definition = JSON_ARRAY_APPEND(definition,"
            + " '$.services', JSON_OBJECT('id', 'bye', 'serviceType', 'javascript', 'serviceConfig', JSON_OBJECT("
            + "'params', JSON_ARRAY(JSON_OBJECT('name', 'javascript', 'value', 'result = {bye: name};'))))) WHERE app_id = 'shop'";
    private static List<String> timerLog;
    private static List<String> filterLog;
    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        // HttpURLConnection only lets a caller set the Host header when this JDK property is true.
        // The tenant is read from Host, so the property must be set before the first request.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
        System.setProperty("MULTI_TENANT", "true");
        // A short delay and period make the timer pick up notifications soon enough for the awaits
        // in the tests.
        System.setProperty("TIMER_DELAY", "100");
        System.setProperty("TIMER_PERIOD", "300");
        // Clears a bye left by an interrupted run before the web app loads any tenant's apps.
        removeBye();
        timerLog = WebAppJetty.messagesOf(KonyIntegrationMultiTenantTimer.class);
        filterLog = WebAppJetty.messagesOf(KonyCompositeFilter.class);
        jetty = new WebAppJetty("/middleware", "true");
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        removeBye();
    }

    private static void removeBye() throws Exception {
        // The length guard leaves a one-service definition alone, so this is harmless when there
        // is nothing to remove.
        AdminDb.update("UPDATE t2.application SET definition = JSON_REMOVE(definition, '$.services[1]')"
                + " WHERE app_id = 'shop' AND JSON_LENGTH(definition, '$.services') > 1");
    }

    @Test
    public void startRunsTheMultiTenantTimer() throws Exception {
        WebAppJetty.await(() -> timerLog.contains("Multi-tenant timer initialized: tenants load their apps when first asked for"));
    }

    @Test
    public void eachTenantAnswersFromItsOwnApps() throws Exception {
        // The path and form are the same for both hosts; only the Host differs, so the different
        // shop and greeting values come from each tenant's own database.
        assertEquals("{\"shop\":\"one\",\"greeting\":\"hello Ann\"}", post("t1.localhost", HELLO, "name=Ann"));
        assertEquals("{\"shop\":\"two\",\"greeting\":\"hi Ann\"}", post("t2.localhost", HELLO, "name=Ann"));
    }

    @Test
    public void unknownTenantAndHostWithoutTenantAreErrors() throws Exception {
        // Tenant t9 has no database and gets a JSON error with opstatus 8002. A bare localhost
        // names no tenant; the test expects an HTTP 500 and the filter's exception log line
        // instead.
        assertEquals("{\"opstatus\":8002,\"errmsg\":\"Tenant t9 does not exist\",\"httpStatusCode\":500}",
                post("t9.localhost", HELLO, "name=Ann"));
        assertEquals(500, jetty.send("POST", HELLO, WebAppJetty.FORM, "name=Ann", "Host", "localhost").getResponseCode());
        assertTrue(filterLog.contains("Exception occurred while executing filters"));
    }

    @Test
    public void publishOfATenantChangesOnlyThatTenant() throws Exception {
        String noBye = "{\"opstatus\":8006,\"errmsg\":\"Service bye not found in app shop\",\"httpStatusCode\":500}";
        // Loads tenant t1 before the t2 publish, so the last assertion can show that a loaded
        // tenant other than t2 still lacks bye.
        post("t1.localhost", HELLO, "name=Ann");
        assertEquals(noBye, post("t2.localhost", "/middleware/services/shop/bye", "name=Ann"));
        AdminDb.update(ADD_BYE);
        // Both are queued before the valid t2 publish. notJson is later read with status rather
        // than awaitStatus, so it must already be finished once the later notifications complete.
        long notJson = AdminDb.notify("t2", "SERVICES_PUBLISH", "not json");
        long unloaded = AdminDb.notify("t9", "SERVICES_PUBLISH", "{\"appId\":\"shop\",\"version\":\"1.0\"}");
        assertEquals("completed", AdminDb.awaitStatus(AdminDb.notify("t2", "SERVICES_PUBLISH",
                "{\"appId\":\"shop\",\"version\":\"1.0\"}")));
        // A publish for the tenant without a database still ends as completed.
        assertEquals("completed", AdminDb.awaitStatus(unloaded));
        assertTrue(AdminDb.status(notJson).startsWith("failed: "));
        assertEquals("{\"bye\":\"Ann\"}", post("t2.localhost", "/middleware/services/shop/bye", "name=Ann"));
        assertEquals(noBye, post("t1.localhost", "/middleware/services/shop/bye", "name=Ann"));
    }

    /** @return the body of the answer to a form POST to the path, sent for the host name */
    private static String post(String host, String path, String form) throws Exception {
        return WebAppJetty.read(jetty.send("POST", path, WebAppJetty.FORM, form, "Host", host));
    }
}
