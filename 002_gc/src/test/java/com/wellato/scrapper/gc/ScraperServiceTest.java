package com.wellato.scrapper.gc;

import static com.wellato.scrapper.gc.ScraperTestSupport.config;
import static com.wellato.scrapper.gc.ScraperTestSupport.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.convertions.ResultToJSON;
import com.solvavo.middleware.entry.WebAppJetty;
import com.solvavo.middleware.registry.impl.KonyAppCache;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 6: the scraper app's services called over HTTP through MWServlet, by the scraper connector
 * and as a Java service.
 */
public class ScraperServiceTest {

    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        ScraperTestSupport.start();
        jetty = new WebAppJetty("/middleware", "true");
        WebAppJetty.await(() -> KonyAppCache.getInstance() != null
                && KonyAppCache.getInstance().getAppMetadata(new AppVersion("swa", "1.0")) != null);
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    @Test
    public void scraperServicesGiveTheScrapeAsJson() throws Exception {
        assertEquals(ResultToJSON.convert(ScrapperMain.getGenericScrapperData(config("swa", "flightbill_new"), map(), null)),
                post("/middleware/services/swa/flightbill_new", ""));
        String other = post("/middleware/services/swa/flightbill", "channel=rc&PNR=XYZ789");
        assertTrue(other, other.contains("\"pnr\":\"XYZ789\"") && other.contains("\"opstatus\":0"));
        String missing = post("/middleware/services/swa/nodsl", "channel=rc");
        assertTrue(missing, missing.startsWith("{\"opstatus\":11104,") && missing.contains("nodsl.dsl"));
        String saved = post("/middleware/services/swa/swa_saved", "");
        assertTrue(saved, saved.contains("\"pnr\":\"QRS456\""));
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(jetty.baseUrl() + path).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
