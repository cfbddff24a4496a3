package com.solvavo.middleware.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Distributed sessions under the cacheid cookie and the recording of service calls, over HTTP.
 * Both need the built-in default filter (order 30), which sets the cache director and the request
 * data and makes the recording response.
 */
public class SessionAndRecordingTest {

    private static Path recordings;
    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        recordings = Files.createTempDirectory("recordings");
        System.setProperty("RECORD_FILE_LOCATION", recordings.toString());
        System.setProperty("sessionDistribution", "true");
        jetty = new WebAppJetty("/middleware", "true");
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    @Test
    public void sessionValueSetByAServiceComesBackWithTheCacheIdCookie() throws Exception {
        HttpURLConnection first = visit(null);
        assertEquals("{\"visits\":1}", WebAppJetty.read(first));
        String cacheId = cacheId(first);
        HttpURLConnection second = visit(cacheId);
        assertEquals("{\"visits\":2}", WebAppJetty.read(second));
        assertEquals(null, cacheId(second));
        for (String unknown : new String[] { "unknown-id", "nil" }) {
            HttpURLConnection fresh = visit(unknown);
            assertEquals("{\"visits\":1}", WebAppJetty.read(fresh));
            assertNotEquals(cacheId, cacheId(fresh));
            assertNotEquals(unknown, cacheId(fresh));
        }
        assertEquals("{\"visits\":3}", WebAppJetty.read(visit(cacheId)));
        // A call that keeps no session value leaves nothing under its id, which is then unknown.
        String unused = cacheId(jetty.send("POST", "/middleware/services/sample/greet", WebAppJetty.FORM, "greeting=hi&name=Ann"));
        String renewed = cacheId(visit(unused));
        assertTrue(renewed != null && !renewed.equals(unused));
    }

    @Test
    public void callsAreRecordedOncePerInputsWhileRecordingIsOn() throws Exception {
        System.setProperty("RECORD_SERVICES", "true");
        assertEquals("{\"greeting\":\"hi Ann\"}", greet("Ann"));
        assertEquals("{\"greeting\":\"hi Bo\"}", greet("Bo"));
        // The outputs file is written once the answer has gone out.
        WebAppJetty.await(() -> recorded().size() == 4);
        List<Path> files = recorded();
        Path ann = files.stream().filter(f -> read(f).contains("name=Ann")).findFirst().get();
        assertEquals("{\n  \"testMetadata\": {\n    \"httpMethod\": \"POST\",\n    \"requestURL\": \"/middleware/services/sample/greet\"\n"
                + "  },\n  \"payload\": \"greeting=hi&name=Ann\"\n}", read(ann));
        assertEquals("{\n  \"greeting\": \"hi Ann\"\n}",
                read(Path.of(ann.toString().replace("_inputs.json", "_outputs.json"))));
        greet("Ann");
        assertEquals(files, recorded());
        // A param sent twice is recorded with both values.
        greet("Di&name=Ed");
        WebAppJetty.await(() -> recorded().size() == 6);
        List<Path> withBoth = recorded();
        assertTrue(withBoth.stream().anyMatch(f -> read(f).contains("\"payload\": \"greeting=hi&name=Di&name=Ed\"")));
        System.setProperty("RECORD_SERVICES", "false");
        greet("Cy");
        assertEquals(withBoth, recorded());
    }

    private static List<Path> recorded() {
        try (Stream<Path> files = Files.walk(recordings.resolve("RecordedFiles/sample/greet"))) {
            return files.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            return List.of();
        }
    }

    private static String greet(String name) throws Exception {
        return jetty.post("/middleware/services/sample/greet", "greeting=hi&name=" + name);
    }

    /** @return the answer of the service visits, sent with the cacheid cookie when there is an id */
    private static HttpURLConnection visit(String cacheId) throws Exception {
        String visits = "/middleware/services/sample/visits";
        return cacheId == null ? jetty.send("POST", visits, WebAppJetty.FORM, "")
                : jetty.send("POST", visits, WebAppJetty.FORM, "", "Cookie", "cacheid=" + cacheId);
    }

    /** @return the cache id of the answer's cacheid cookie, or null */
    private static String cacheId(HttpURLConnection con) {
        List<String> cookies = con.getHeaderFields().get("Set-Cookie");
        return cookies == null ? null : cookies.stream().filter(c -> c.startsWith("cacheid="))
                .map(c -> c.substring("cacheid=".length(), c.indexOf(';'))).findFirst().orElse(null);
    }

    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
