/*
 * Starts StubJson and StubSoap on free ports and passes their base urls to the app through the
 * JSON_BACKEND_URL and SOAP_BACKEND_URL system properties. It then starts the web app and waits
 * for the sample app before any test posts form data to the customer and company services.
 */
package com.solvavo.middleware.entry;

import static org.junit.Assert.assertEquals;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.json.StubJson;
import stubs.soap.StubSoap;

/**
 * The sample app's JSON and SOAP services called over HTTP through MWServlet, against the stub
 * backends that their config urls name through the settings.
 */
public class BackendServicesTest {

    private static StubJson json;
    private static StubSoap soap;
    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 is requested, and the port actually taken is read with getPort for the urls
        // below.
        json = new StubJson(0, null);
        json.start();
        soap = new StubSoap(0);
        soap.start();
        System.setProperty("JSON_BACKEND_URL", "http://127.0.0.1:" + json.getPort());
        System.setProperty("SOAP_BACKEND_URL", "http://127.0.0.1:" + soap.getPort());
        jetty = new WebAppJetty("/middleware", "true");
        // Blocks until the sample app is loaded, so the first post does not find it missing.
        WebAppJetty.awaitApp("sample");
    }

    @AfterClass
    public static void stop() throws Exception {
        // The web app stops before the backends it calls.
        jetty.stop();
        json.stop();
        soap.stop();
    }

    @Test
    public void jsonServiceMapsTheAnswerToParamsRecordsAndDatasets() throws Exception {
        // Id C1 with limit 2 gives orderCount as a number, two orders whose fields come out as
        // strings, and the customer record.
        assertEquals("{\"httpStatusCode\":200,\"orderCount\":3,\"opstatus\":0,\"orders\":[{\"no\":\"O-1\",\"total\":\"12.5\"},"
                + "{\"no\":\"O-2\",\"total\":\"30\"}],\"customer\":{\"name\":\"Ann Lee\",\"city\":\"Oslo\"}}",
                jetty.post("/middleware/services/sample/customer", "id=C1&limit=2"));
        // A limit that is not a number leads to an answer starting with neither { nor [. It comes
        // back as error 8101 with status 500.
        assertEquals("{\"opstatus\":8101,\"errmsg\":\"The backend answer is not valid JSON: Response is not starting with "
                + "{ or [ for customer\",\"httpStatusCode\":500}",
                jetty.post("/middleware/services/sample/customer", "id=C1&limit=two"));
        // The unknown customer C9 gives status 404 with an empty body, reported in the result as
        // 8102.
        assertEquals("{\"httpStatusCode\":404,\"opstatus\":8102,\"errmsg\":\"The backend answered with an empty body\"}",
                jetty.post("/middleware/services/sample/customer", "id=C9&limit=2"));
    }

    @Test
    public void soapServiceSendsEscapedValuesAndMapsTheReply() throws Exception {
        // The name Smith & Sons is sent form-encoded. The reply maps to regNo, a numeric staff and
        // the offices dataset.
        assertEquals("{\"httpStatusCode\":200,\"regNo\":\"GB-1001\",\"staff\":120,\"opstatus\":0,"
                + "\"offices\":[{\"city\":\"London\",\"staff\":80},{\"city\":\"Leeds\",\"staff\":40}]}",
                jetty.post("/middleware/services/sample/company", "name=Smith+%26+Sons&country=GB"));
        // For country NO the backend replies with a SOAP fault. Its text appears in errmsg with
        // opstatus 8105 and status 500, with the ampersand in plain form.
        assertEquals("{\"httpStatusCode\":500,\"opstatus\":8105,"
                + "\"errmsg\":\"Service company answered with a SOAP fault: No company Smith & Sons in NO\"}",
                jetty.post("/middleware/services/sample/company", "name=Smith+%26+Sons&country=NO"));
    }
}
