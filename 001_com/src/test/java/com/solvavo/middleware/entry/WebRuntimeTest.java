/*
 * Starts the web app once with its log folder set to a temporary directory, then checks what it
 * writes to middleware.log and how it answers over HTTP. It covers the class checks logged at
 * start, device log lines switched on and off by a system property, and the request id format rule
 * on the cms path. The integrity wrapper is called directly on a proxied request. All tests share
 * one server and one log file, so log checks look for their text anywhere in the file.
 */
package com.solvavo.middleware.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.middleware.request.HttpIntegrityRequestWrapper;
import com.wellato.api.gateway.Gateway;
import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Log settings, start checks of the apps' classes, device logs and request id validation over
 * HTTP, and the request integrity check.
 */
public class WebRuntimeTest {

    /**
     * Temporary folder the server logs into; log() reads middleware.log from it.
     */
    private static Path logFolder;
    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        logFolder = Files.createTempDirectory("logs");
        // Set before the server is built, so that its log lands in the folder log() reads.
        System.setProperty("SERVER_LOG_LOCATION", logFolder.toString());
        jetty = new WebAppJetty("/middleware", "true");
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    @Test
    public void logFileIsWhereTheSettingSaysWithTheStartChecksOfTheAppsClasses() throws Exception {
        // These warnings are written while the server starts, so they are in the log before any
        // request is sent.
        String log = log();
        assertTrue(log.contains("CRITICAL WARNING: Global variable (com.solvavo.middleware.controller.DataControllerRequest"
                + " lastRequest) used in sample.Checked."));
        assertTrue(log.contains("WARN: Global variable (int calls) used in sample.Checked."));
    }

    @Test
    public void deviceLogLinesGoToTheLogWhenDeviceLogsAreOn() throws Exception {
        // The setting is read per request: the same servlet logs while it is true and answers 404
        // once it is false.
        System.setProperty("LOG_DEVICE_LOGS", "true");
        HttpURLConnection on = jetty.send("POST", "/middleware/DeviceLog", WebAppJetty.FORM,
                "device says one\ndevice says two");
        assertEquals(200, on.getResponseCode());
        assertEquals("error", on.getHeaderField("X-Client-Log-Level"));
        // Each line of the body becomes its own ERROR line in the log.
        assertTrue(log().contains("ERROR DeviceLogServlet - device says one\n"));
        assertTrue(log().contains("ERROR DeviceLogServlet - device says two\n"));
        System.setProperty("LOG_DEVICE_LOGS", "false");
        assertEquals(404, jetty.send("POST", "/middleware/DeviceLog", WebAppJetty.FORM, "device says three")
                .getResponseCode());
        // With device logs off, the body is not logged at all.
        assertTrue(!log().contains("device says three"));
    }

    @Test
    public void requestIdOfTheCmsPathMustBeLettersDigitsAndHyphens() throws Exception {
        String path = "/middleware/cms/greet?appID=sample&serviceID=greet&greeting=hi&name=Ann";
        // Without a request id header the call goes through.
        assertEquals("{\"greeting\":\"hi Ann\"}", jetty.post(path, ""));
        assertEquals("{\"greeting\":\"hi Ann\"}", withRequestId(path, "abc-123"));
        // A space is not a letter, digit or hyphen, so the call fails with 500 and the reason is
        // logged.
        assertEquals(500, jetty.send("POST", path, WebAppJetty.FORM, "", "X-Kony-RequestId", "abc 123").getResponseCode());
        assertTrue(log().contains("ERROR AbstractFilter - Invalid format for requestId. abc 123"));
        // The same bad id on a path outside cms is not checked, and the service answers as usual.
        assertEquals("{\"greeting\":\"hi Ann\"}",
                withRequestId("/middleware/other?appID=sample&serviceID=greet&greeting=hi&name=Ann", "abc 123"));
    }

    @Test
    public void integrityWrapperGivesTheBodyOnlyWhenItsSignatureMatches() throws Exception {
        Gateway gateway = new Gateway("k");
        String signature = "MQ9X3kmHNWO4VZmkqqaIiDxcbrx9OSUCDZk3nRpNCvg="; // Base64 HMAC-SHA256 of a=1 under k
        // When the body matches its signature, the wrapper hands the body on unchanged.
        assertEquals("a=1", new String(new HttpIntegrityRequestWrapper(request("a=1", signature), gateway)
                .getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // The same signature over a changed body makes the check fail as soon as the stream is
        // asked for.
        try {
            new HttpIntegrityRequestWrapper(request("a=2", signature), gateway).getInputStream();
            fail();
        } catch (MobileFabricRuntimeException e) {
            assertEquals("The request body does not match its integrity signature", e.getMessage());
        }
    }

    /**
     * The proxy answers only two methods. getHeader returns the signature for every header name,
     * and getInputStream returns a new stream over the UTF-8 body on each call. Every other method
     * returns null.
     */
    private static HttpServletRequest request(String body, String signature) {
        return (HttpServletRequest) Proxy.newProxyInstance(WebRuntimeTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getHeader":
                        return signature;
                    case "getInputStream":
                        ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
                        return new ServletInputStream() {
                            public int read() {
                                return in.read();
                            }

                            // Never reports finished; reading stops when read returns -1 at the
                            // end of the bytes.
                            public boolean isFinished() {
                                return false;
                            }

                            public boolean isReady() {
                                return true;
                            }

                            public void setReadListener(ReadListener listener) {
                            }
                        };
                    default:
                        return null;
                    }
                });
    }

    /** @return the answer to an empty form POST with the request id */
    private static String withRequestId(String path, String requestId) throws Exception {
        return WebAppJetty.read(jetty.send("POST", path, WebAppJetty.FORM, "", "X-Kony-RequestId", requestId));
    }

    /**
     * Reads the whole file again on each call, so it also sees lines written by earlier requests
     * of any test.
     */
    private static String log() throws Exception {
        return Files.readString(logFolder.resolve("middleware.log"));
    }
}
