/*
 * Publishes sample-custom.jar into the database, starts the web app with a short timer period and
 * waits until the jar's servlet answers. The tests then check the jar's servlet, filter and data
 * provider. Deleting the jar's row and inserting a publish notification makes the timer reload the
 * jars, after which the provider and servlet disappear; publishing again brings them back. After
 * all tests the jar row is deleted.
 */
package com.solvavo.middleware.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvavo.middleware.servlet.KonyCustomDataProviderManager;

import java.net.HttpURLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Custom servlet, filter and data provider of a published jar (home/jar-sources/custom), loaded
 * when the timer loads the jars (at start and on publish notifications) and dropped with them.
 */
public class CustomCodeTest {

    private static final String JAR = "sample-custom.jar";
    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        // Set before the web app starts, so the timer it starts reloads jars soon after a
        // notification.
        System.setProperty("TIMER_PERIOD", "300");
        WebAppJetty.publishJar(JAR, "home/jar-sources/custom");
        jetty = new WebAppJetty("/middleware", "true");
        // The jar is loaded on a timer run, so the start polls until /custom/hello is served by
        // the custom servlet.
        WebAppJetty.await(() -> helloAnswers(true));
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        WebAppJetty.update("DELETE FROM jar_module WHERE jar_name = ?", JAR);
    }

    @Test
    public void customServletAndFilterOfTheJarServeTheirPaths() throws Exception {
        HttpURLConnection hello = get("/middleware/custom/hello?name=bob");
        assertEquals("{\"hello\":\"bob\"}", WebAppJetty.read(hello));
        // The jar's filter marks the paths it covers with X-Custom-Filter 1. The MWServlet call
        // below has no such header, so the filter does not cover that path.
        assertEquals("1", hello.getHeaderField("X-Custom-Filter"));
        HttpURLConnection other = get("/middleware/other?appID=sample&serviceID=greet&greeting=hi&name=Ann");
        assertEquals("{\"greeting\":\"hi Ann\"}", WebAppJetty.read(other));
        assertNull(other.getHeaderField("X-Custom-Filter"));
    }

    @Test
    public void customDataProviderGoesWithTheDroppedJarAndComesBack() throws Exception {
        assertEquals("custom.SampleProvider", provider().getClass().getName());
        // After the delete, the notification makes the timer reload. The await then polls until
        // the provider is null and the path falls back to MWServlet.
        WebAppJetty.update("DELETE FROM jar_module WHERE jar_name = ?", JAR);
        notifyPublish();
        WebAppJetty.await(() -> provider() == null && helloAnswers(false));
        WebAppJetty.publishJar(JAR, "home/jar-sources/custom");
        notifyPublish();
        WebAppJetty.await(() -> provider() != null && helloAnswers(true));
    }

    /** @return whether /custom/hello is the custom servlet's (true) or MWServlet's (false) */
    private static boolean helloAnswers(boolean custom) {
        try {
            // Without the custom servlet, the path reaches MWServlet, which finds no appID or
            // serviceID and answers 8007. Any exception counts as neither state, so the poll goes
            // on.
            return WebAppJetty.read(get("/middleware/custom/hello?name=x")).equals(custom ? "{\"hello\":\"x\"}"
                    : "{\"opstatus\":8007,\"errmsg\":\"The request names no appID or serviceID\",\"httpStatusCode\":500}");
        } catch (Exception e) {
            return false;
        }
    }

    private static Object provider() {
        return KonyCustomDataProviderManager.getInstance().getCustomDataProvider();
    }

    /** A publish notification of the sample app makes the timer load the jars again. */
    private static void notifyPublish() throws Exception {
        WebAppJetty.update("INSERT INTO timer_notification (tenant_id, action, details) VALUES (?, ?, ?)", "env1",
                "SERVICES_PUBLISH", "{\"appId\":\"sample\",\"version\":\"1.0\"}");
    }

    private static HttpURLConnection get(String path) throws Exception {
        // No content type and no body: a plain GET.
        return jetty.send("GET", path, null, null);
    }
}
