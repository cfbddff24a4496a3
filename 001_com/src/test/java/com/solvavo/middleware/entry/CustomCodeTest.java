package com.solvavo.middleware.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvavo.middleware.common.TenantEnvManagerFactory;
import com.solvavo.middleware.service.DbTimerCacheUpdateServiceImpl;
import com.solvavo.middleware.servlet.KonyCustomDataProviderManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
        WebAppJetty.publishJar(JAR, "home/jar-sources/custom");
        jetty = new WebAppJetty("/middleware", "true");
        WebAppJetty.await(() -> {
            try {
                return get("/middleware/custom/hello").getResponseCode() == 200;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        WebAppJetty.update("DELETE FROM jar_module WHERE jar_name = ?", JAR);
    }

    @Test
    public void customServletAndFilterOfTheJarServeTheirPaths() throws Exception {
        for (String name : new String[] { "bob", "amy" }) {
            HttpURLConnection hello = get("/middleware/custom/hello?name=" + name);
            assertEquals("{\"hello\":\"" + name + "\"}", read(hello));
            assertEquals("1", hello.getHeaderField("X-Custom-Filter"));
        }
        HttpURLConnection other = get("/middleware/other?appID=sample&serviceID=greet&greeting=hi&name=Ann");
        assertEquals("{\"greeting\":\"hi Ann\"}", read(other));
        assertNull(other.getHeaderField("X-Custom-Filter"));
    }

    @Test
    public void customDataProviderGoesWithTheDroppedJarAndComesBack() throws Exception {
        assertEquals("custom.SampleProvider", provider().getClass().getName());
        WebAppJetty.update("DELETE FROM jar_module WHERE jar_name = ?", JAR);
        reloadJars();
        assertNull(provider());
        WebAppJetty.publishJar(JAR, "home/jar-sources/custom");
        reloadJars();
        assertEquals("custom.SampleProvider", provider().getClass().getName());
    }

    private static Object provider() {
        return KonyCustomDataProviderManager.getInstance().getCustomDataProvider();
    }

    /** What the timer does at start and on a publish notification. */
    private static void reloadJars() throws Exception {
        new DbTimerCacheUpdateServiceImpl(TenantEnvManagerFactory.getTenantManager()).reloadJars();
    }

    private static HttpURLConnection get(String path) throws Exception {
        return (HttpURLConnection) new URL(jetty.baseUrl() + path).openConnection();
    }

    private static String read(HttpURLConnection con) throws Exception {
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
