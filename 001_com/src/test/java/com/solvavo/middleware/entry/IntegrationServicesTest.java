package com.solvavo.middleware.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sample app's services called over HTTP through MWServlet (jobs 1, 2, 3, 9 and 10).
 */
public class IntegrationServicesTest {

    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        publishJar("sample-echo.jar", Paths.get("home/jar-sources/sample/Echo.java"));
        jetty = new WebAppJetty("/middleware", "true");
        WebAppJetty.await(() -> KonyAppCache.getInstance() != null
                && KonyAppCache.getInstance().getAppMetadata(new AppVersion("sample", "1.0")) != null);
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        try (Connection con = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
                PreparedStatement ps = con.prepareStatement("DELETE FROM jar_module WHERE jar_name = ?")) {
            ps.setString(1, "sample-echo.jar");
            ps.executeUpdate();
        }
    }

    @Test
    public void callServiceWithInputsAsFormQueryOrJson() throws Exception {
        assertEquals("{\"greeting\":\"hi Ann\"}",
                post("/middleware/services/sample/greet", "application/x-www-form-urlencoded", "greeting=hi&name=Ann"));
        assertEquals("{\"greeting\":\"hello Bo\"}",
                post("/middleware/any?appID=sample&serviceID=greet&greeting=hello&name=Bo", null, ""));
        assertEquals("{\"greeting\":\"hey Cy\"}", post("/middleware/services/sample/greet", "application/json",
                "{\"greeting\":\"hey\",\"name\":\"Cy\"}"));
        assertEquals("{\"opstatus\":8005,\"errmsg\":\"App nope version null is not published\",\"httpStatusCode\":500}",
                post("/middleware/services/nope/greet", null, ""));
        assertEquals("{\"opstatus\":8006,\"errmsg\":\"Service nope not found in app sample\",\"httpStatusCode\":500}",
                post("/middleware/services/sample/nope", null, ""));
        assertEquals("{\"opstatus\":8007,\"errmsg\":\"The request names no appID or serviceID\",\"httpStatusCode\":500}",
                post("/middleware/any", null, "appID=sample"));
    }

    @Test
    public void javaScriptServiceComputesItsOutputs() throws Exception {
        assertEquals("{\"greeting\":\"bonjour Dee\"}",
                post("/middleware/services/sample/greet", null, "greeting=bonjour&name=Dee"));
        assertEquals("{\"opstatus\":8013,\"errmsg\":\"The service config holds no JavaScript\",\"httpStatusCode\":500}",
                post("/middleware/services/sample/blankjs", null, "name=Dee"));
    }

    @Test
    public void javaServiceFromAPublishedJar() throws Exception {
        WebAppJetty.await(() -> call("/middleware/services/sample/echo", "a=2&b=3").startsWith("{\"sum\""));
        assertEquals("{\"sum\":5,\"loader\":\"MiddlewareClassloader\"}", call("/middleware/services/sample/echo", "a=2&b=3"));
        assertEquals("{\"opstatus\":8004,\"errmsg\":\"Unable to load class sample.Nope of service nojava\","
                + "\"httpStatusCode\":500}", post("/middleware/services/sample/nojava", null, "a=2&b=3"));
    }

    @Test
    public void forwardGivesTheServiceAnswer() throws Exception {
        assertEquals("{\"greeting\":\"hi Ann\"}",
                post("/middleware/forward", null, "appID=sample&serviceID=greet&greeting=hi&name=Ann"));
        HttpURLConnection failed = open("/middleware/forward", null, "appID=../..&serviceID=greet");
        assertEquals(500, failed.getResponseCode());
        assertEquals("{\"opstatus\":8016,\"errmsg\":\"Unable to forward the request to /services/../../greet\","
                + "\"httpStatusCode\":500}", read(failed.getErrorStream()));
    }

    @Test
    public void cacheableServiceIsAnsweredFromTheCacheTheSecondTime() throws Exception {
        HttpURLConnection first = open("/middleware/services/sample/cachedgreet", null, "greeting=hi&name=Eve");
        assertEquals("{\"greeting\":\"hi Eve\"}", read(first.getInputStream()));
        assertEquals("false", first.getHeaderField("X-Kony-Result-From-Cache"));
        HttpURLConnection second = open("/middleware/services/sample/cachedgreet", null, "greeting=hi&name=Eve");
        assertEquals("{\"greeting\":\"hi Eve\"}", read(second.getInputStream()));
        assertEquals("true", second.getHeaderField("X-Kony-Result-From-Cache"));
        HttpURLConnection plain = open("/middleware/services/sample/greet", null, "greeting=hi&name=Eve");
        assertEquals("{\"greeting\":\"hi Eve\"}", read(plain.getInputStream()));
        assertNull(plain.getHeaderField("X-Kony-Result-From-Cache"));
    }

    private static String call(String path, String form) {
        try {
            return post(path, null, form);
        } catch (Exception e) {
            return e.toString();
        }
    }

    private static String post(String path, String contentType, String body) throws Exception {
        HttpURLConnection con = open(path, contentType, body);
        return read(con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream());
    }

    private static HttpURLConnection open(String path, String contentType, String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(jetty.baseUrl() + path).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type",
                contentType != null ? contentType : "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return con;
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Compiles the class, jars it and publishes the jar in the admin database's jar_module. */
    private static void publishJar(String name, Path source) throws Exception {
        Path dir = Files.createTempDirectory("jar");
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
                "-d", dir.toString(), source.toString());
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(jar)) {
            out.putNextEntry(new ZipEntry("sample/Echo.class"));
            out.write(Files.readAllBytes(dir.resolve("sample/Echo.class")));
        }
        try (Connection con = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
                PreparedStatement ps = con.prepareStatement("REPLACE INTO jar_module (jar_name, content) VALUES (?, ?)")) {
            ps.setString(1, name);
            ps.setBytes(2, jar.toByteArray());
            ps.executeUpdate();
        }
    }
}
