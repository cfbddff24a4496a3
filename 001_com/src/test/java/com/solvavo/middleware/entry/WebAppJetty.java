package com.solvavo.middleware.entry;

import static org.junit.Assert.assertTrue;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.api.events.EventsEndpoint;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;

/**
 * Runs the web app from the real webapp folder in Jetty on 127.0.0.1, against the admin database
 * that scripts/db.sh starts.
 */
public final class WebAppJetty {

    /** The content type of a form body. */
    public static final String FORM = "application/x-www-form-urlencoded";

    private final Server server = new Server();
    private final ServerConnector connector = new ServerConnector(server);

    /** Starts the web app under the context path with the given isServices value. */
    public WebAppJetty(String contextPath, String isServices) throws Exception {
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        WebAppContext context = new WebAppContext("001_com/src/main/webapp", contextPath);
        context.setParentLoaderPriority(true);
        File override = File.createTempFile("override-web", ".xml");
        override.deleteOnExit();
        Files.write(override.toPath(), ("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">"
                + "<context-param><param-name>isServices</param-name><param-value>" + isServices
                + "</param-value></context-param></web-app>").getBytes(StandardCharsets.UTF_8));
        context.addOverrideDescriptor(override.getPath());
        // A deployed war's container finds the websocket endpoints by their annotation.
        WebSocketServerContainerInitializer.configure(context, (sc, container) -> container.addEndpoint(EventsEndpoint.class));
        server.setHandler(context);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + connector.getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** @return the body of the answer to a form POST to the path */
    public String post(String path, String form) throws Exception {
        return read(send("POST", path, FORM, form));
    }

    /**
     * Sends a request (body when not null, headers as name, value pairs).
     *
     * @return the connection, answered
     */
    public HttpURLConnection send(String method, String path, String contentType, String body, String... headers)
            throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        con.setRequestMethod(method);
        for (int i = 0; i < headers.length; i += 2) {
            con.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            con.setRequestProperty("Content-Type", contentType);
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        con.getResponseCode();
        return con;
    }

    /** @return the body of the answer, also of an error */
    public static String read(HttpURLConnection con) throws Exception {
        try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits up to 20 s for the condition. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(200);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits up to 20 s for the timer to load version 1.0 of the app into the app cache. */
    public static void awaitApp(String appId) throws InterruptedException {
        await(() -> KonyAppCache.getInstance() != null
                && KonyAppCache.getInstance().getAppMetadata(new AppVersion(appId, "1.0")) != null);
    }

    /** Compiles the sources of the folder, jars the classes and publishes the jar in jar_module. */
    public static void publishJar(String name, String sourceFolder) throws Exception {
        Path classes = Files.createTempDirectory("jar");
        List<String> args;
        try (Stream<Path> sources = Files.list(Paths.get(sourceFolder))) {
            args = sources.map(Path::toString).collect(Collectors.toList());
        }
        args.addAll(0, List.of("-cp", System.getProperty("java.class.path"), "-d", classes.toString()));
        ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0]));
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(jar); Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new ZipEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
                out.write(Files.readAllBytes(file));
            }
        }
        update("REPLACE INTO jar_module (jar_name, content) VALUES (?, ?)", name, jar.toByteArray());
    }

    /** Runs the SQL on the admin database with the values as its parameters. */
    public static void update(String sql, Object... values) throws Exception {
        try (Connection con = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
                PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    /** @return the messages the class logs from now on, at info level and above */
    public static List<String> messagesOf(Class<?> type) {
        List<String> messages = new CopyOnWriteArrayList<>();
        AbstractAppender appender = new AbstractAppender(type.getName(), null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                messages.add(event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        Logger logger = (Logger) LogManager.getLogger(type);
        logger.setLevel(Level.INFO);
        logger.addAppender(appender);
        return messages;
    }
}
