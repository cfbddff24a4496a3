package com.solvavo.middleware.entry;

import static org.junit.Assert.assertEquals;

import com.solvavo.commons.vo.AppVersion;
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
 * Job 1: a service of the sample app called through MWServlet, with its inputs as form, query or
 * JSON body.
 */
public class ServiceCallTest {

    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        jetty = new WebAppJetty("/middleware", "true");
        WebAppJetty.await(() -> KonyAppCache.getInstance() != null
                && KonyAppCache.getInstance().getAppMetadata(new AppVersion("sample", "1.0")) != null);
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    @Test
    public void inputsAsFormQueryOrJsonGiveTheJsonAnswer() throws Exception {
        assertEquals("{\"greeting\":\"hi Ann\"}",
                post("/middleware/services/sample/greet", "application/x-www-form-urlencoded", "greeting=hi&name=Ann"));
        assertEquals("{\"greeting\":\"hello Bo\"}",
                post("/middleware/any?appID=sample&serviceID=greet&greeting=hello&name=Bo", null, ""));
        assertEquals("{\"greeting\":\"hey Cy\"}", post("/middleware/services/sample/greet", "application/json",
                "{\"greeting\":\"hey\",\"name\":\"Cy\"}"));
    }

    @Test
    public void unknownAppOrServiceGivesTheErrorJson() throws Exception {
        assertEquals("{\"opstatus\":8005,\"errmsg\":\"App nope version null is not published\",\"httpStatusCode\":500}",
                post("/middleware/services/nope/greet", null, ""));
        assertEquals("{\"opstatus\":8006,\"errmsg\":\"Service nope not found in app sample\",\"httpStatusCode\":500}",
                post("/middleware/services/sample/nope", null, ""));
    }

    static String post(String path, String contentType, String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(jetty.baseUrl() + path).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        if (contentType != null) {
            con.setRequestProperty("Content-Type", contentType);
        }
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
