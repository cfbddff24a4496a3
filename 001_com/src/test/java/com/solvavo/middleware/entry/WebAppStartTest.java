package com.solvavo.middleware.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.function.BooleanSupplier;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the web app from the real webapp folder in Jetty, against the admin database that
 * scripts/db.sh starts.
 */
public class WebAppStartTest {

    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        server.setHandler(webApp("/middleware", null));
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort();
    }

    private static WebAppContext webApp(String contextPath, String overrideDescriptor) {
        WebAppContext context = new WebAppContext("001_com/src/main/webapp", contextPath);
        context.setParentLoaderPriority(true);
        if (overrideDescriptor != null) {
            context.addOverrideDescriptor(overrideDescriptor);
        }
        return context;
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(200);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void publishedAppIsServedFromTheAppCache() throws Exception {
        AppVersion sample = new AppVersion("sample", "1.0");
        await(() -> KonyAppCache.getInstance() != null && KonyAppCache.getInstance().getAppMetadata(sample) != null);
        AppCache cache = KonyAppCache.getInstance();
        ApplicationMetadata app = cache.getAppMetadata(sample);
        assertEquals("swa", app.getServiceMetadata("flightbill_new").getService().getServiceConfig().getServiceConfig()
                .get(0).getValue());
        assertEquals("javascript", app.getServiceMetadata("greet").getService().getServiceType());
        assertNull(app.getServiceMetadata("nope"));
        assertNull(cache.getAppMetadata(new AppVersion("missing", "1.0")));
    }

    @Test
    public void htmlPagesComeFromTheWebAppRoot() throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(base + "/middleware/any/help.html").openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(read(page.getInputStream()).contains("<h1>Help</h1>"));
        HttpURLConnection missing = (HttpURLConnection) new URL(base + "/middleware/nope.html").openConnection();
        assertEquals(404, missing.getResponseCode());
        assertEquals("Sorry the page you are looking for does not exist.", read(missing.getErrorStream()));
    }

    @Test
    public void webAppTimerReloadsTheConfiguration() throws Exception {
        File override = File.createTempFile("override", ".xml");
        Files.write(override.toPath(), ("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">"
                + "<context-param><param-name>isServices</param-name><param-value>false</param-value>"
                + "</context-param></web-app>").getBytes(StandardCharsets.UTF_8));
        WebAppContext webApp = webApp("/webapp", override.getPath());
        server.addBean(webApp);
        webApp.setServer(server);
        webApp.start();
        try {
            String value = "v" + System.nanoTime();
            try (Connection con = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
                    Statement st = con.createStatement()) {
                st.executeUpdate("REPLACE INTO server_config (prop_key, prop_value) VALUES ('test.key', '" + value + "')");
            }
            await(() -> value.equals(ConfigUtility.getProperty("test.key")));
        } finally {
            webApp.stop();
        }
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
