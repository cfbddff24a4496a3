package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The HTTP server of a stand-in backend, on 127.0.0.1 (port 0 picks a free one).
 */
public abstract class StubServer {

	private static final String STORE_PASSWORD = "stub-server";

	protected final HttpServer server;

	protected StubServer(int port) throws IOException {
		this(port, null);
	}

	/**
	 * With a certificate file, serves HTTPS with a self-signed certificate made at start and
	 * written to that file as PEM; else plain HTTP.
	 */
	protected StubServer(int port, Path certificate) throws IOException {
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		if (certificate == null) {
			server = HttpServer.create(address, 0);
		} else {
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(selfSigned(certificate)));
			server = https;
		}
	}

	/**
	 * A key pair for 127.0.0.1 made with the JDK's keytool for this run only; its certificate is
	 * written as PEM to the file when one is named.
	 */
	public static SSLContext selfSigned(Path certificate) throws IOException {
		Path store = Files.createTempDirectory("stub-server").resolve("key.p12");
		try {
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1",
					"-validity", "2", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", STORE_PASSWORD)
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(store)) {
				keys.load(in, STORE_PASSWORD.toCharArray());
			}
			if (certificate != null) {
				Files.writeString(certificate, "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' })
						.encodeToString(keys.getCertificate("stub").getEncoded()) + "\n-----END CERTIFICATE-----\n");
			}
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, STORE_PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(managers.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		} finally {
			Files.deleteIfExists(store);
			Files.delete(store.getParent());
		}
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** @return the port it listens on */
	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Answers with the text as UTF-8 of the given content type. */
	protected static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** @return the pairs of a form or query string, decoded */
	public static Map<String, String> form(String text) {
		Map<String, String> values = new HashMap<String, String>();
		if (text != null) {
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return values;
	}
}
