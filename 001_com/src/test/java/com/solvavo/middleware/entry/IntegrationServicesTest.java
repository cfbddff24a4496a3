/*
 * Publishes sample-echo.jar, starts the web app and waits for the sample app, then calls its
 * services through MWServlet over HTTP. It covers the JavaScript service greet with inputs as
 * form, query or JSON, and the errors for an unknown service or missing ids. It also covers a Java
 * service from the published jar, the forward path and the result cache. The jar row is deleted
 * after the last test.
 */
package com.solvavo.middleware.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import java.net.HttpURLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sample app's services called over HTTP through MWServlet.
 */
public class IntegrationServicesTest {

    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        // The jar row is written before the start, yet the Java service test still polls, because
        // the jar is loaded later.
        WebAppJetty.publishJar("sample-echo.jar", "home/jar-sources/sample");
        jetty = new WebAppJetty("/middleware", "true");
        WebAppJetty.awaitApp("sample");
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        WebAppJetty.update("DELETE FROM jar_module WHERE jar_name = ?", "sample-echo.jar");
    }

    @Test
    public void callServiceWithInputsAsFormQueryOrJson() throws Exception {
        // The path /services/sample/greet names the app and service, and the form gives the
        // inputs.
        assertEquals("{\"greeting\":\"hi Ann\"}",
                jetty.post("/middleware/services/sample/greet", "greeting=hi&name=Ann"));
        // On other paths, appID and serviceID come from the query string, alongside the inputs.
        assertEquals("{\"greeting\":\"hello Bo\"}",
                jetty.post("/middleware/any?appID=sample&serviceID=greet&greeting=hello&name=Bo", ""));
        // A JSON body serves as well as a form when the content type says so.
        assertEquals("{\"greeting\":\"hey Cy\"}", WebAppJetty.read(jetty.send("POST",
                "/middleware/services/sample/greet", "application/json", "{\"greeting\":\"hey\",\"name\":\"Cy\"}")));
        // Errors answer with an opstatus and httpStatusCode 500: 8006 for an unknown service.
        assertEquals("{\"opstatus\":8006,\"errmsg\":\"Service nope not found in app sample\",\"httpStatusCode\":500}",
                jetty.post("/middleware/services/sample/nope", ""));
        // The code is 8007 when serviceID is missing, even though appID is present.
        assertEquals("{\"opstatus\":8007,\"errmsg\":\"The request names no appID or serviceID\",\"httpStatusCode\":500}",
                jetty.post("/middleware/any", "appID=sample"));
    }

    /** The JavaScript service greet computes the answers above; a service without a script is an error. */
    @Test
    public void javaScriptServiceWithoutScriptIsAnError() throws Exception {
        assertEquals("{\"opstatus\":8013,\"errmsg\":\"The service config holds no JavaScript\",\"httpStatusCode\":500}",
                jetty.post("/middleware/services/sample/blankjs", "name=Dee"));
    }

    @Test
    public void javaServiceFromAPublishedJar() throws Exception {
        // The echo service may not be loaded yet, so the test polls until its answer starts with
        // sum. call turns exceptions into text, so a failed call only means not ready.
        WebAppJetty.await(() -> call("/middleware/services/sample/echo", "a=2&b=3").startsWith("{\"sum\""));
        // 2 + 3 gives 5, and the loader field shows that the class came through
        // MiddlewareClassloader.
        assertEquals("{\"sum\":5,\"loader\":\"MiddlewareClassloader\"}", call("/middleware/services/sample/echo", "a=2&b=3"));
        // A service naming a class the jar does not hold gives 8004.
        assertEquals("{\"opstatus\":8004,\"errmsg\":\"Unable to load class sample.Nope of service nojava\","
                + "\"httpStatusCode\":500}", jetty.post("/middleware/services/sample/nojava", "a=2&b=3"));
    }

    @Test
    public void forwardGivesTheServiceAnswer() throws Exception {
        // forward takes appID and serviceID from the form and passes the request on to
        // /services/appID/serviceID.
        assertEquals("{\"greeting\":\"hi Ann\"}",
                jetty.post("/middleware/forward", "appID=sample&serviceID=greet&greeting=hi&name=Ann"));
        // An appID of ../.. builds /services/../../greet, which cannot be forwarded, so the answer
        // is status 500 with error 8016.
        HttpURLConnection failed = jetty.send("POST", "/middleware/forward", WebAppJetty.FORM, "appID=../..&serviceID=greet");
        assertEquals(500, failed.getResponseCode());
        assertEquals("{\"opstatus\":8016,\"errmsg\":\"Unable to forward the request to /services/../../greet\","
                + "\"httpStatusCode\":500}", WebAppJetty.read(failed));
    }

    @Test
    public void cacheableServiceIsAnsweredFromTheCacheTheSecondTime() throws Exception {
        HttpURLConnection first = greetEve("cachedgreet");
        // The first call of a cacheable service runs it and the header says false; the second
        // call, with the same inputs, comes from the cache.
        assertEquals("false", first.getHeaderField("X-Kony-Result-From-Cache"));
        assertEquals("true", greetEve("cachedgreet").getHeaderField("X-Kony-Result-From-Cache"));
        // A service that is not cacheable sends no cache header at all.
        assertNull(greetEve("greet").getHeaderField("X-Kony-Result-From-Cache"));
        // Inputs whose maps hash alike ("Aa" and "BB" do) have answers of their own.
        assertEquals("{\"greeting\":\"Aa Eve\"}", jetty.post("/middleware/services/sample/cachedgreet", "greeting=Aa&name=Eve"));
        assertEquals("{\"greeting\":\"BB Eve\"}", jetty.post("/middleware/services/sample/cachedgreet", "greeting=BB&name=Eve"));
    }

    /** @return the answer of the service to hi Eve, which must be hi Eve with status 200 */
    private static HttpURLConnection greetEve(String service) throws Exception {
        // A new connection each time, so the header read afterwards belongs to this call alone.
        HttpURLConnection con = jetty.send("POST", "/middleware/services/sample/" + service, WebAppJetty.FORM,
                "greeting=hi&name=Eve");
        assertEquals(200, con.getResponseCode());
        assertEquals("{\"greeting\":\"hi Eve\"}", WebAppJetty.read(con));
        return con;
    }

    private static String call(String path, String form) {
        try {
            return jetty.post(path, form);
        } catch (Exception e) {
            // Returns the exception text instead of throwing, so the await loop treats a failed
            // call as not ready yet.
            return e.toString();
        }
    }
}
