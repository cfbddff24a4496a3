package com.solvavo.middleware.entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.impl.KonyAppCache;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.json.StubJson;

/**
 * Over HTTP through MWServlet: the sample app's service with the OAuth2 identity provider against
 * the JSON stand-in (job 1), and its pass-through Java service streaming files (job 3).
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
        WebAppJetty.await(() -> KonyAppCache.getInstance() != null
                && KonyAppCache.getInstance().getAppMetadata(new AppVersion("sample", "1.0")) != null);
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        json.stop();
    }

    /** @return the status and the body of a form POST with the headers */
    private static Object[] post(String path, String form, Map<String, String> headers) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(jetty.baseUrl() + "/middleware" + path).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        headers.forEach(con::setRequestProperty);
        try (OutputStream out = con.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
            return new Object[] { con.getResponseCode(), in.readAllBytes() };
        }
    }

    private static String answer(Map<String, String> headers) throws Exception {
        return new String((byte[]) post("/services/sample/mycustomer", "", headers)[1], StandardCharsets.UTF_8);
    }

    @Test
    public void oauth2ServiceSendsTheUsersBackendTokenOrTheConsoleOne() throws Exception {
        assertEquals("{\"httpStatusCode\":200,\"id\":\"C1\",\"name\":\"Ann Lee\",\"opstatus\":0}",
                answer(Map.of("X-Kony-Authorization", "ann-claims")));
        assertEquals("{\"httpStatusCode\":200,\"id\":\"C2\",\"name\":\"Bo Chan\",\"opstatus\":0}",
                answer(Map.of("X-Kony-Authorization", "bo-claims")));
        assertEquals("{\"httpStatusCode\":200,\"id\":\"C2\",\"name\":\"Bo Chan\",\"opstatus\":0}", answer(Map.of(
                "X-Kony-Authorization", "ann-claims", "X-Kony-Server-Console", "1", "X-Kony-OAuth2-Access-Token",
                "tok-bo-2")));
        assertEquals("{\"opstatus\":8301,\"errmsg\":\"No access token of the identity provider for the backend\","
                + "\"httpStatusCode\":500}", answer(Map.of("X-Kony-Server-Console", "1")));
    }

    @Test
    public void passThroughServiceStreamsFilesAndTheCacheKeepsNone() throws Exception {
        Path files = Files.createDirectories(Paths.get(System.getProperty("middleware.home"), "files"));
        byte[] bytes = new byte[70000];
        new Random(7).nextBytes(bytes);
        Files.write(files.resolve("a.bin"), bytes);
        Files.write(files.resolve("b.txt"), "two\n".getBytes(StandardCharsets.UTF_8));
        for (int call = 0; call < 2; call++) {
            Object[] answer = post("/services/sample/download", "name=a.bin&type=bytes", Map.of());
            assertEquals(200, answer[0]);
            assertArrayEquals(bytes, (byte[]) answer[1]);
        }
        assertEquals("two\n", new String((byte[]) post("/services/sample/download?type=file", "name=b.txt",
                Map.of())[1], StandardCharsets.UTF_8));
        assertEquals("{\"size\":4}", new String((byte[]) post("/services/sample/download", "name=b.txt&type=FILE",
                Map.of())[1], StandardCharsets.UTF_8));
    }
}
