package com.solvavo.middleware.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.impl.KonyAppCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web app started as the services web app: the timer loads the published apps into the app
 * cache, and MWServlet serves static pages.
 */
public class WebAppStartTest {

    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        jetty = new WebAppJetty("/middleware", "true");
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    @Test
    public void publishedAppIsServedFromTheAppCache() throws Exception {
        AppVersion sample = new AppVersion("sample", "1.0");
        WebAppJetty.await(() -> KonyAppCache.getInstance() != null
                && KonyAppCache.getInstance().getAppMetadata(sample) != null);
        AppCache cache = KonyAppCache.getInstance();
        ApplicationMetadata app = cache.getAppMetadata(sample);
        assertEquals("swa", app.getServiceMetadata("flightbill_new").getService().getServiceConfig()
                .getServiceConfig().get(0).getValue());
        assertEquals("javascript", app.getServiceMetadata("greet").getService().getServiceType());
        assertNull(app.getServiceMetadata("nope"));
        assertNull(cache.getAppMetadata(new AppVersion("missing", "1.0")));
    }

    @Test
    public void htmlPagesComeFromTheWebAppRoot() throws Exception {
        HttpURLConnection page = open("/middleware/any/help.html");
        assertEquals(200, page.getResponseCode());
        assertTrue(read(page.getInputStream()).contains("<h1>Help</h1>"));
        HttpURLConnection missing = open("/middleware/nope.html");
        assertEquals(404, missing.getResponseCode());
        assertEquals("Sorry the page you are looking for does not exist.", read(missing.getErrorStream()));
    }

    private static HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL(jetty.baseUrl() + path).openConnection();
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
