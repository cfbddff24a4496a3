/*
 * Runs the sample apps' services over HTTP in an embedded Jetty server and checks the JSON they
 * answer: an empty post against a direct call to ScrapperMain, a posted PNR, a service without a
 * DSL and a saved service. The server is started once for the class, after the sample home and
 * stub site are in place, and stopped after all tests.
 */
package com.wellato.scrapper.gc;

import static com.wellato.scrapper.gc.ScraperTestSupport.config;
import static com.wellato.scrapper.gc.ScraperTestSupport.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.middleware.convertions.ResultToJSON;
import com.solvavo.middleware.entry.WebAppJetty;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scraper app's services called over HTTP through MWServlet, by the scraper connector
 * and as a Java service.
 */
public class ScraperServiceTest {

    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        // Runs first, so the sample home and the stub site exist before the server starts.
        ScraperTestSupport.start();
        jetty = new WebAppJetty("/middleware", "true");
        WebAppJetty.awaitApp("swa");
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    @Test
    public void scraperServicesGiveTheScrapeAsJson() throws Exception {
        // The empty post must equal, as a string, the JSON of the direct call with the tc config
        // and no inputs.
        assertEquals(ResultToJSON.convert(ScrapperMain.getGenericScrapperData(config("swa", "flightbill_new"), map(), null)),
                jetty.post("/middleware/services/swa/flightbill_new", ""));
        String other = jetty.post("/middleware/services/swa/flightbill", "channel=rc&PNR=XYZ789");
        assertTrue(other, other.contains("\"pnr\":\"XYZ789\"") && other.contains("\"opstatus\":0"));
        // A service whose DSL is absent must answer opstatus 11104 and name the missing nodsl.dsl
        // file.
        String missing = jetty.post("/middleware/services/swa/nodsl", "channel=rc");
        assertTrue(missing, missing.startsWith("{\"opstatus\":11104,") && missing.contains("nodsl.dsl"));
        String saved = jetty.post("/middleware/services/swa/swa_saved", "");
        assertTrue(saved, saved.contains("\"pnr\":\"QRS456\""));
    }
}
