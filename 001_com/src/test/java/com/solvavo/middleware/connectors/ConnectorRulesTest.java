/*
 * Checks connector rules one at a time, with no web app running. It covers template filling by the
 * plain and XML input handlers, and the default HTTP call of an anonymous BaseConnector against a
 * JDK HttpServer on a free loopback port. It also covers the JavaScript result mapping, the
 * scraper's input-map check, the class loader chosen by a system property and the error JSON. Each
 * service is built from JSON through the service helper, so a test writes only the config it
 * needs.
 */
package com.solvavo.middleware.connectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.classloader.IsolatedMiddlewareClassloader;
import com.solvavo.middleware.classloader.MiddlewareDefaultClassloaderManager;
import com.solvavo.middleware.connectors.io.ServiceInputHandler;
import com.solvavo.middleware.connectors.xml.XMLServiceInputHandler;
import com.solvavo.middleware.controller.impl.DataControllerRequestImpl;
import com.solvavo.middleware.controller.impl.DataControllerResponseImpl;
import com.solvavo.middleware.convertions.ResultToJSON;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.ExceptionUtil;
import com.solvavo.middleware.js.JavaScriptExecutorUtil;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.solvavo.middleware.registry.vo.AppDefinition;
import com.solvavo.middleware.registry.vo.Service;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Rules and error paths of the connectors: templates, headers, the default HTTP call, the
 * JavaScript result mapping, the scraper's maps, the class loader setting and the error JSON.
 */
public class ConnectorRulesTest {

    /**
     * Wraps the one service's JSON in an app definition's services array and reads it through
     * ApplicationMetadata, so the service is looked up as the registry would look it up. The JSON
     * must carry the id s, since that is the only id getService is asked for.
     */
    private static Service service(String json) {
        AppDefinition definition = new Gson().fromJson("{\"services\":[" + json + "]}", AppDefinition.class);
        return new ApplicationMetadata(new AppVersion("a", "1.0"), new KonyAppCache(), definition).getService("s");
    }

    @Test
    public void templatesFillInputsEncodedOnRequestAndKeepUnknownNamesInUrls() {
        ServiceInputHandler handler = new ServiceInputHandler();
        Map<String, Object> inputs = Map.of("q", "a b&c");
        // With the URL flag true, the known input q is form-encoded (space to +, & to %26) and the
        // unknown $x is left as written.
        assertEquals("q=a+b%26c&x=$x", handler.fillTemplate(null, "q=$q&x=$x", inputs, Map.of(), true));
        // With the flag false the value goes in unencoded, and the unknown $x becomes an empty
        // string instead of staying.
        assertEquals("{\"q\":\"a b&c\",\"x\":\"\"}", handler.fillTemplate(null, "{\"q\":\"$q\",\"x\":\"$x\"}", inputs, Map.of(), false));
        XMLServiceInputHandler xml = new XMLServiceInputHandler();
        // The XML handler escapes the ampersand as an entity in a body; for a URL it form-encodes
        // like the plain handler.
        assertEquals("<q>a b&amp;c</q>", xml.fillTemplate(null, "<q>$q</q>", inputs, Map.of(), false));
        assertEquals("q=a+b%26c", xml.fillTemplate(null, "q=$q", inputs, Map.of(), true));
    }

    @Test
    public void defaultHttpCallSendsFilledUrlBodyAndHeaders() throws Exception {
        StringBuilder seen = new StringBuilder();
        // Port 0 lets the system choose a free port, which is read back through getAddress for the
        // service url. The handler records the request path and query, header X-A and body in one
        // string.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.append(exchange.getRequestURI()).append(' ').append(exchange.getRequestHeaders().getFirst("X-A"))
                    .append(' ').append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A response length of -1 means no body is sent, so the result can only carry the
            // status 201.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        try {
            // The url template takes q from the inputs, requestTemplate becomes the body, and the
            // param named header.X-A becomes a request header with the value 1.
            Service service = service("{\"id\":\"s\",\"serviceConfig\":{\"params\":["
                    + "{\"name\":\"url\",\"value\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/p?q=$q\"},"
                    + "{\"name\":\"requestTemplate\",\"value\":\"v=$v\"},{\"name\":\"header.X-A\",\"value\":\"1\"}]}}");
            Map<String, Object> params = new HashMap<>(Map.of("q", "a b", "v", "x&y"));
            Result result = new BaseConnector() {
            }.execute(service, new DataControllerRequestImpl(params), new DataControllerResponseImpl());
            // The query value arrives encoded as a+b while the body v=x&y keeps its ampersand
            // unencoded, since the body template is filled without the URL flag.
            assertEquals("/p?q=a+b 1 v=x&y", seen.toString());
            // With no body in the answer, the mapped result holds only the status code.
            assertEquals("{\"httpStatusCode\":201}", ResultToJSON.convert(result));
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
        try {
            // Nothing is expected to answer on loopback port 1, so the call fails, and the
            // connector turns the failure into a ConnectorException instead of a result.
            new BaseConnector() {
            }.execute(service("{\"id\":\"s\",\"serviceConfig\":{\"params\":[{\"name\":\"url\",\"value\":"
                    + "\"http://127.0.0.1:1/\"}]}}"), new DataControllerRequestImpl(Map.of()),
                    new DataControllerResponseImpl());
            fail();
        } catch (ConnectorException e) {
            assertEquals("8011", e.getErrorCode());
        }
    }

    @Test
    public void scriptResultMapsToParamsAndDatasetsAndScriptErrorsAreConnectorErrors() throws Exception {
        Service service = service("{\"id\":\"s\"}");
        // The inputs become script variables: a is the string 2, so Number(a) + 1 gives 3. The
        // plain keys of result become params, and the array of objects rows becomes a dataset.
        Result result = JavaScriptExecutorUtil.executeJavaScriptAndPrepareResult(service, null, null,
                Map.of("a", "2"), new Result(), "result = {n: Number(a) + 1, t: 'x', rows: [{k: 'v'}]};");
        assertEquals("{\"n\":3,\"t\":\"x\",\"rows\":[{\"k\":\"v\"}]}", ResultToJSON.convert(result));
        try {
            // nope is undefined, so the script throws, and the failure surfaces as a
            // ConnectorException with code 8014.
            JavaScriptExecutorUtil.executeJavaScriptAndPrepareResult(service, null, null, Map.of(), new Result(),
                    "result = nope.x;");
            fail();
        } catch (ConnectorException e) {
            assertEquals("8014", e.getErrorCode());
        }
    }

    @Test
    public void scraperConnectorNeedsHashMaps() throws Exception {
        try {
            // The inputs are an immutable Map.of map rather than a HashMap, and the call ends with
            // code 8015.
            new ScraperConnector().executeService(service("{\"id\":\"s\"}"), Map.of("appID", "swa"), new HashMap<>(),
                    new Result(), null, null);
            fail();
        } catch (ConnectorException e) {
            assertEquals("8015", e.getErrorCode());
        }
    }

    @Test
    public void isolationSettingChoosesTheChildFirstLoader() {
        // Without the property, the manager hands out a loader that is not the isolated one.
        assertFalse(new MiddlewareDefaultClassloaderManager()
                .getMiddlewareLibClassLoader() instanceof IsolatedMiddlewareClassloader);
        // A fresh manager is built after the property is set, and finally clears the property so
        // later tests see the default again.
        System.setProperty("KONY_SERVER_ISOLATED_CLASSLOADER", "true");
        try {
            assertTrue(new MiddlewareDefaultClassloaderManager()
                    .getMiddlewareLibClassLoader() instanceof IsolatedMiddlewareClassloader);
        } finally {
            System.clearProperty("KONY_SERVER_ISOLATED_CLASSLOADER");
        }
    }

    @Test
    public void errorJsonCarriesTheBackendsOwnCode() {
        // The backend's own code 11118 becomes opstatus and the message becomes errmsg, and the
        // JSON adds httpStatusCode 500.
        assertEquals("{\"opstatus\":11118,\"errmsg\":\"Param key user not found\",\"httpStatusCode\":500}",
                ExceptionUtil.getErrorMsg(new ConnectorException("c", "11118", "Param key user not found", -1, null)));
    }
}
