/*
 * Runs the services web app against the admin database with a short timer, an HTTPS JSON backend
 * stub and a plain site stub. Each test judges one kind of notification by its effect on HTTP
 * answers or on database rows. The setup order matters: JSON_BACKEND_URL must point at the
 * backend's port before the WebAppJetty is created, and the sample app must be loaded before any
 * test posts to it. clean runs before and after the class, so demo rows, test assets, the stub
 * certificate and test.* parameters left by a failed run do not change the results. AdminDb.notify
 * returns the notification id that the tests read or await.
 */
package com.solvavo.middleware.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.common.TimerProperties;
import com.solvavo.middleware.entry.WebAppJetty;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.environment.impl.OnPremiseMobileFabricEnvironment;
import com.solvavo.middleware.registry.impl.KonyAppCache;

import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.json.StubJson;
import stubs.site.StubSite;

/**
 * The services timer applies the notifications of the admin database to the running web app:
 * publish and delete, health check, assets, server certificates, configurable properties.
 */
public class NotificationsTest {

    private static final String CUSTOMER = "/middleware/services/sample/customer";
    private static Path certificate;
    private static StubJson json;
    private static StubSite site;
    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        clean();
        System.setProperty("TIMER_DELAY", "100");
        System.setProperty("TIMER_PERIOD", "300");
        certificate = Files.createTempFile("stub-json", ".pem");
        // Port 0 lets the stub take a free port, which getPort reads back. The certificate test
        // later stores the content of the temp file as a server certificate.
        json = new StubJson(0, certificate);
        json.start();
        site = new StubSite(0);
        site.start();
        System.setProperty("JSON_BACKEND_URL", "https://127.0.0.1:" + json.getPort());
        jetty = new WebAppJetty("/middleware", "true");
        // Tests post to the sample app, so start-up waits until it is loaded.
        WebAppJetty.awaitApp("sample");
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        json.stop();
        site.stop();
        Files.delete(certificate);
        clean();
    }

    private static void clean() throws Exception {
        AdminDb.update("DELETE FROM application WHERE app_id = 'demo'");
        AdminDb.update("DELETE FROM asset WHERE app_id IN ('sample', 'swa')");
        AdminDb.update("DELETE FROM server_certificate WHERE cert_name = 'stubjson'");
        AdminDb.update("DELETE FROM config_param WHERE name LIKE 'test.%'");
    }

    @Test
    public void nodeOfTheOnPremiseEnvironmentAcknowledgesHealthChecks() throws Exception {
        assertTrue(EnvironmentFactory.getEnvironment() instanceof OnPremiseMobileFabricEnvironment);
        String node = TimerProperties.NODE_ID.getFromConfig();
        // IFNULL turns a missing acknowledgement into "-". The polled value therefore reads
        // "ACTIVE -" until the timer stores the process_id 42 from the notification detail.
        String ack = "SELECT CONCAT(node_status, ' ', IFNULL(health_acknowledge, '-')) FROM node_info WHERE node_id = ?";
        AdminDb.notify("env1", "HEALTH_CHECK", "{\"process_id\":42}");
        AdminDb.await("ACTIVE 42", () -> AdminDb.value(ack, node));
    }

    @Test
    public void publishedVersionAnswersUntilItIsDeleted() throws Exception {
        // %s becomes the service id. The script returns the name parameter under the key said.
        String app = "{\"services\": [{\"id\": \"%s\", \"serviceType\": \"javascript\", \"serviceConfig\": {\"params\":"
                + " [{\"name\": \"javascript\", \"value\": \"result = {said: name};\"}]}}]}";
        String add = "REPLACE INTO application (app_id, version, definition) VALUES ('demo', ?, ?)";
        // Version 1.0 defines only hello and version 2.0 only bye. Publishing 2.0 and then
        // deleting it shows that bye goes away while hello from 1.0 keeps answering.
        AdminDb.update(add, "1.0", String.format(app, "hello"));
        AdminDb.update(add, "2.0", String.format(app, "bye"));
        assertEquals("completed", AdminDb.awaitStatus(AdminDb.notify("env1", "SERVICES_PUBLISH", demo("1.0"))));
        assertEquals("{\"said\":\"Ann\"}", jetty.post("/middleware/services/demo/hello", "name=Ann"));
        String noBye = "{\"opstatus\":8006,\"errmsg\":\"Service bye not found in app demo\",\"httpStatusCode\":500}";
        assertEquals(noBye, jetty.post("/middleware/services/demo/bye", "name=Ann"));
        // This publish is not awaited by status. The loop on the bye answer below does the waiting
        // instead.
        AdminDb.notify("env1", "SERVICES_PUBLISH", demo("2.0"));
        AdminDb.await("{\"said\":\"Bo\"}", () -> jetty.post("/middleware/services/demo/bye", "name=Bo"));
        AdminDb.notify("env1", "SERVICES_DELETE", demo("2.0"));
        AdminDb.await(noBye, () -> jetty.post("/middleware/services/demo/bye", "name=Ann"));
        assertEquals("{\"said\":\"Ann\"}", jetty.post("/middleware/services/demo/hello", "name=Ann"));
    }

    @Test
    public void otherTenantsUnknownActionsUnknownAppsAndDetailsThatAreNoJsonChangeNothing() throws Exception {
        // Version 3.0 exists with an empty definition. The last assertion checks that none of the
        // notifications below put it into the app cache.
        AdminDb.update("REPLACE INTO application (app_id, version, definition) VALUES ('demo', '3.0', '{}')");
        long notJson = AdminDb.notify("env1", "SERVICES_PUBLISH", "not json");
        // t2 is not this run's tenant. Its notification completes but loads nothing.
        long otherTenant = AdminDb.notify("t2", "SERVICES_PUBLISH", demo("3.0"));
        long unknownAction = AdminDb.notify("env1", "SERVICES_RENAME", demo("3.0"));
        long unknownApp = AdminDb.notify("env1", "SERVICES_PUBLISH", "{\"appId\":\"nosuch\",\"version\":\"1.0\"}");
        assertEquals("failed: App nosuch_1.0 is not published", AdminDb.awaitStatus(unknownApp));
        // Read without waiting, because this notification was queued before unknownApp, which has
        // already been awaited.
        assertTrue(AdminDb.status(notJson).startsWith("failed: com.google.gson.stream.MalformedJsonException"));
        // An unknown action is left with no status at all, not a failure.
        assertNull(AdminDb.status(unknownAction));
        assertEquals("completed", AdminDb.awaitStatus(otherTenant));
        assertNull(KonyAppCache.getInstance().getAppMetadata(new AppVersion("demo", "3.0")));
    }

    @Test
    public void assetsAreLoadedByTypeAndClearedAgain() throws Exception {
        // Asset names take the form app_version_name.ext. The test expects .js to load as
        // javascript, .dsl as a scrapper DSL, and .txt to fail as an unknown type.
        String add = "REPLACE INTO asset (asset_name, app_id, version, content) VALUES (?, ?, ?, ?)";
        AdminDb.update(add, "sample_1.0_shout.js", "sample", "1.0", "function shout(s) { return s.toUpperCase() + '!'; }");
        // The DSL fetches the site stub's flightbill page with pnr ABC123 in the URL and reads the
        // pnr span from it.
        AdminDb.update(add, "swa_1.0_nodsl.dsl", "swa", "1.0", "url`http://127.0.0.1:" + site.getPort()
                + "/flightbill?pnr=ABC123`get\n-----\nfield`pnr`//h:span[@id='pnr']\n");
        AdminDb.update(add, "sample_1.0_notes.txt", "sample", "1.0", "notes");
        AdminDb.notify("env1", "ASSET_UPDATE", "{\"assetName\":\"sample_1.0_shout.js\"}");
        AdminDb.notify("env1", "ASSET_UPDATE", "{\"assetName\":\"swa_1.0_nodsl.dsl\"}");
        long unknownType = AdminDb.notify("env1", "ASSET_UPDATE", "{\"assetName\":\"sample_1.0_notes.txt\"}");
        assertEquals("failed: Unknown asset type of sample_1.0_notes.txt", AdminDb.awaitStatus(unknownType));
        assertEquals("{\"text\":\"HI!\"}", jetty.post("/middleware/services/sample/shout", "text=hi"));
        assertTrue(jetty.post("/middleware/services/swa/nodsl", "").startsWith("{\"pnr\":\"ABC123\","));
        // Unlike ASSET_UPDATE, which names only the asset, ASSET_DELETE carries the type, app and
        // version in its detail.
        AdminDb.notify("env1", "ASSET_DELETE", "{\"assetName\":\"sample_1.0_shout.js\",\"assetType\":\"javascript\","
                + "\"appId\":\"sample\",\"version\":\"1.0\"}");
        AdminDb.notify("env1", "ASSET_DELETE", "{\"assetName\":\"swa_1.0_nodsl.dsl\",\"assetType\":\"scrapper\","
                + "\"appId\":\"swa\",\"version\":\"1.0\"}");
        // Compares only the part before the first comma, the opstatus of the error body. 11104
        // shows the DSL is gone.
        AdminDb.await("{\"opstatus\":11104", () -> jetty.post("/middleware/services/swa/nodsl", "").split(",")[0]);
        // After the delete, calling shout fails in the script engine because the function is no
        // longer defined.
        assertTrue(jetty.post("/middleware/services/sample/shout", "text=hi").contains("shout\\\" is not defined"));
    }

    @Test
    public void serverCertificatesAreTrustedFromCreateUntilDelete() throws Exception {
        // Before the certificate row exists, the HTTPS call to the backend fails Java's PKIX path
        // check.
        assertTrue(jetty.post(CUSTOMER, "id=C1&limit=1").contains("PKIX path building failed"));
        AdminDb.update("REPLACE INTO server_certificate (cert_name, certificate) VALUES ('stubjson', ?)",
                Files.readString(certificate));
        AdminDb.notify("env1", "SSL_CERTS_CREATE", "{}");
        AdminDb.await(true, () -> jetty.post(CUSTOMER, "id=C1&limit=1").contains("\"customer\":{\"name\":\"Ann Lee\""));
        // An empty existing_ssl_certs list withdraws trust again. A detail without that list
        // fails, as the last assertion shows.
        AdminDb.notify("env1", "SSL_CERTS_DELETE", "{\"existing_ssl_certs\":[]}");
        AdminDb.await(true, () -> jetty.post(CUSTOMER, "id=C1&limit=1").contains("PKIX path building failed"));
        long noList = AdminDb.notify("env1", "SSL_CERTS_DELETE", "{}");
        assertTrue(AdminDb.awaitStatus(noList).startsWith("failed: "));
    }

    @Test
    public void clientConfigurationFollowsTheClientRows() throws Exception {
        // Two client rows and one server row. Only client rows should reach /ClientConfiguration,
        // so test.s stays "-".
        AdminDb.update("REPLACE INTO config_param (name, value, kind) VALUES ('test.a', '1', 'client'),"
                + " ('test.b', '2', 'client'), ('test.s', 'x', 'server')");
        AdminDb.await("1 2 -", () -> clientConfiguration());
        // The CASE has no ELSE, so test.b and test.s become NULL. The expected "3  -" means test.b
        // is still sent but with an empty value, while the server row stays absent.
        AdminDb.update("UPDATE config_param SET value = CASE name WHEN 'test.a' THEN '3' END WHERE name LIKE 'test.%'");
        AdminDb.await("3  -", () -> clientConfiguration());
    }

    /** @return the client properties test.a, test.b and test.s over HTTP, "-" when absent */
    private static String clientConfiguration() throws Exception {
        HttpURLConnection con = jetty.send("GET", "/middleware/ClientConfiguration", null, null);
        // Lower-cased so that a difference in case alone in the charset parameter does not fail
        // the test.
        assertEquals("application/json;charset=utf-8", con.getContentType().toLowerCase());
        JSONObject properties = new JSONObject(WebAppJetty.read(con));
        // optString returns "-" for a missing key. The three values are joined with single spaces,
        // so an empty value shows up as two spaces.
        return properties.optString("test.a", "-") + " " + properties.optString("test.b", "-") + " "
                + properties.optString("test.s", "-");
    }

    /**
     * Builds the detail that publish and delete notifications carry for the demo app.
     */
    private static String demo(String version) {
        return "{\"appId\":\"demo\",\"version\":\"" + version + "\"}";
    }
}
