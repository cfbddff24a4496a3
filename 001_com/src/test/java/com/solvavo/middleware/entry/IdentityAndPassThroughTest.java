/*
 * Starts StubJson and the web app, pointing the app's JSON backend at the stub through a system
 * property, then checks two services of the sample app over HTTP. mycustomer picks a backend token
 * from the request headers, so the customer it answers shows which token reached the backend.
 * download streams files from the files folder under middleware.home, checked both as raw bytes
 * and as a small JSON answer.
 */
package com.solvavo.middleware.entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.json.StubJson;

/**
 * Over HTTP through MWServlet: the sample app's service with the OAuth2 identity provider against
 * the JSON stand-in, and its pass-through Java service streaming files.
 */
public class IdentityAndPassThroughTest {

    private static StubJson json;
    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        json = new StubJson(0, null);
        json.start();
        System.setProperty("JSON_BACKEND_URL", "http://127.0.0.1:" + json.getPort());
        jetty = new WebAppJetty("/middleware", "true");
        WebAppJetty.awaitApp("sample");
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        json.stop();
    }

    /** @return the answer of the service mycustomer to a request with the headers (name, value pairs) */
    private static String answer(String... headers) throws Exception {
        // An empty form body, so only the headers decide which token is sent.
        return WebAppJetty.read(jetty.send("POST", "/middleware/services/sample/mycustomer", WebAppJetty.FORM, "",
                headers));
    }

    @Test
    public void oauth2ServiceSendsTheUsersBackendTokenOrTheConsoleOne() throws Exception {
        // Ann's claims in the authorization header give customer C1, and Bo's give C2, so the
        // token follows the user's claims.
        assertEquals("{\"httpStatusCode\":200,\"id\":\"C1\",\"name\":\"Ann Lee\",\"opstatus\":0}",
                answer("X-Kony-Authorization", "ann-claims"));
        assertEquals("{\"httpStatusCode\":200,\"id\":\"C2\",\"name\":\"Bo Chan\",\"opstatus\":0}",
                answer("X-Kony-Authorization", "bo-claims"));
        // With the server console header set, the access token in the request wins over the user's
        // claims: Ann's claims still yield Bo's record C2.
        assertEquals("{\"httpStatusCode\":200,\"id\":\"C2\",\"name\":\"Bo Chan\",\"opstatus\":0}", answer(
                "X-Kony-Authorization", "ann-claims", "X-Kony-Server-Console", "1", "X-Kony-OAuth2-Access-Token",
                "tok-bo-2"));
        // The console header without any access token fails with 8301.
        assertEquals("{\"opstatus\":8301,\"errmsg\":\"No access token of the identity provider for the backend\","
                + "\"httpStatusCode\":500}", answer("X-Kony-Server-Console", "1"));
    }

    @Test
    public void passThroughServiceStreamsFilesOfItsFolderAndTheCacheKeepsNone() throws Exception {
        // middleware.home must be set as a system property; a null there makes Paths.get throw.
        Path files = Files.createDirectories(Paths.get(System.getProperty("middleware.home"), "files"));
        // The seed is fixed, so the 70000 bytes are the same on every run.
        byte[] bytes = new byte[70000];
        new Random(7).nextBytes(bytes);
        Files.write(files.resolve("a.bin"), bytes);
        Files.write(files.resolve("b.txt"), "two\n".getBytes(StandardCharsets.UTF_8));
        // Two calls: the second still streams the whole file, so no cached result replaces the
        // stream.
        for (int call = 0; call < 2; call++) {
            HttpURLConnection answer = jetty.send("POST", "/middleware/services/sample/download", WebAppJetty.FORM,
                    "name=a.bin&type=bytes");
            assertEquals(200, answer.getResponseCode());
            assertArrayEquals(bytes, answer.getInputStream().readAllBytes());
        }
        // type may also come in the query string; the value file streams the raw text of the file.
        assertEquals("two\n", jetty.post("/middleware/services/sample/download?type=file", "name=b.txt"));
        // FILE in upper case gives a JSON answer with the size 4 instead, so the type value is
        // matched case-sensitively.
        assertEquals("{\"size\":4}", jetty.post("/middleware/services/sample/download", "name=b.txt&type=FILE"));
        // outside.txt sits next to the files folder, and the name ../outside.txt points to it. The
        // answer is error 8012 with NoSuchFileException, so its contents are not returned.
        Files.write(files.resolveSibling("outside.txt"), "secret\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(jetty.post("/middleware/services/sample/download?type=file", "name=../outside.txt").startsWith(
                "{\"opstatus\":8012,\"errmsg\":\"Java service download failed: java.nio.file.NoSuchFileException"));
    }
}
