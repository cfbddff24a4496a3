package stubs.s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubs.StubServer;

/**
 * Stand-in for Amazon S3 as the AWS SDK reaches it through an HTTPS proxy. A run names this server
 * as its proxy ({@code -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT}) and lets the SDK accept
 * the certificate made at start ({@code -Dcom.amazonaws.sdk.disableCertChecking=true}). Each
 * CONNECT is tunnelled to the stand-in's own TLS server, which answers the S3 REST calls the
 * scraper makes (get object, list objects of a bucket) from a folder laid out as
 * {@code FOLDER/<bucket>/<key>}. Start it with {@code java stubs.s3.StubS3 FOLDER PORT}.
 */
public final class StubS3 {

	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
			.withZone(ZoneOffset.UTC);

	private final Path root;
	private final HttpsServer server;
	private final ServerSocket proxy;

	public StubS3(Path root, int port) throws Exception {
		this.root = root;
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(StubServer.selfSigned(null)));
		server.createContext("/", this::handle);
		proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws Exception {
		new StubS3(Paths.get(args[0]), Integer.parseInt(args[1])).start();
	}

	/** The proxy port that the run names in https.proxyPort. */
	public int getPort() {
		return proxy.getLocalPort();
	}

	public void start() {
		server.start();
		Thread acceptor = new Thread(() -> {
			while (!proxy.isClosed()) {
				try {
					Socket client = proxy.accept();
					daemon(() -> tunnel(client));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException {
		proxy.close();
		server.stop(0);
	}

	private void tunnel(Socket client) {
		try (Socket front = client; Socket back = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = front.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.write(b);
			}
			OutputStream out = front.getOutputStream();
			if (!head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
				out.write("HTTP/1.1 501 Not Implemented\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			Thread up = daemon(() -> pump(in, back));
			pump(back.getInputStream(), front);
			up.join();
		} catch (IOException | InterruptedException e) {
			// the client or the TLS server closed the tunnel
		}
	}

	private static void pump(InputStream in, Socket to) {
		try {
			in.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side closed
		}
	}

	private static Thread daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** GET or HEAD, virtual-hosted ({@code bucket.s3.<domain>/key}) or path-style ({@code /bucket/key}) requests. */
	private void handle(HttpExchange exchange) throws IOException {
		// Requests are served without checking any signature, so an Authorization header or its
		// absence makes no difference, unlike S3, which answers 403 to unsigned or wrongly signed
		// requests.
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath().substring(1);
		String bucket;
		String key;
		if (host.indexOf(".s3") > 0) {
			bucket = host.substring(0, host.indexOf(".s3"));
			key = path;
		} else {
			bucket = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
			key = path.substring(bucket.length()).replaceFirst("^/", "");
		}
		Path dir = root.resolve(bucket);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		// Only GET and HEAD are served; S3 itself also takes PUT, DELETE and the other object and
		// bucket calls.
		if (!head && !"GET".equals(exchange.getRequestMethod())) {
			error(exchange, 501, "NotImplemented", "A header you provided implies functionality that is not implemented", "/" + bucket);
		} else if (bucket.isEmpty() || !Files.isDirectory(dir)) {
			error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist", "/" + bucket);
		} else if (key.isEmpty() && head) {
			// HeadBucket: the SDK asks it for the bucket's region
			exchange.getResponseHeaders().add("x-amz-bucket-region", "us-east-1");
			// Every bucket reports us-east-1 here, whereas S3 gives the region the bucket was
			// created in.
			send(exchange, 200, new byte[0]);
		} else if (key.isEmpty()) {
			// A list-type=2 or delimiter parameter is ignored, so the answer is always a version 1
			// listing without CommonPrefixes, unlike S3.
			list(exchange, bucket, dir, StubServer.form(exchange.getRequestURI().getRawQuery()));
		} else if (!Files.isRegularFile(dir.resolve(key))) {
			error(exchange, 404, "NoSuchKey", "The specified key does not exist.", "/" + bucket + "/" + key);
		} else {
			Path file = dir.resolve(key);
			// A Range header is ignored and the whole file is sent with 200, where S3 answers a
			// range with 206 and only those bytes.
			byte[] body = Files.readAllBytes(file);
			// The type is fixed, while S3 returns the Content-Type stored with the object.
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			exchange.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
			exchange.getResponseHeaders().add("Last-Modified", HTTP_DATE.format(Files.getLastModifiedTime(file).toInstant()));
			send(exchange, 200, body);
		}
	}

	/** ListObjects (version 1): keys in order, after {@code marker}, starting with {@code prefix}. */
	private static void list(HttpExchange exchange, String bucket, Path dir, Map<String, String> query) throws IOException {
		String prefix = query.getOrDefault("prefix", "");
		String marker = query.getOrDefault("marker", "");
		// max-keys is not capped here, while S3 returns at most 1000 keys per page.
		int maxKeys = Integer.parseInt(query.getOrDefault("max-keys", "1000"));
		boolean url = "url".equals(query.get("encoding-type"));
		List<Path> files;
		try (Stream<Path> walk = Files.walk(dir)) {
			files = walk.filter(Files::isRegularFile).filter(f -> keyOf(dir, f).startsWith(prefix) && keyOf(dir, f).compareTo(marker) > 0)
					.sorted((a, b) -> keyOf(dir, a).compareTo(keyOf(dir, b))).collect(Collectors.toList());
		}
		boolean truncated = files.size() > maxKeys;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>").append(bucket)
				.append("</Name><Prefix>").append(text(prefix, url)).append("</Prefix><Marker>").append(text(marker, url))
				.append("</Marker><MaxKeys>").append(maxKeys).append("</MaxKeys>").append(url ? "<EncodingType>url</EncodingType>" : "")
				.append("<IsTruncated>").append(truncated).append("</IsTruncated>");
		for (Path file : files.subList(0, Math.min(maxKeys, files.size()))) {
			xml.append("<Contents><Key>").append(text(keyOf(dir, file), url)).append("</Key><LastModified>")
					.append(ISO.format(Files.getLastModifiedTime(file).toInstant().truncatedTo(ChronoUnit.MILLIS)))
					.append("</LastModified><ETag>&quot;").append(md5(Files.readAllBytes(file))).append("&quot;</ETag><Size>")
					.append(Files.size(file)).append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
		}
		exchange.getResponseHeaders().add("Content-Type", "application/xml");
		send(exchange, 200, xml.append("</ListBucketResult>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void error(HttpExchange exchange, int status, String code, String message, String resource) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
				+ "</Message><Resource>" + text(resource, false) + "</Resource><RequestId>" + UUID.randomUUID() + "</RequestId></Error>";
		exchange.getResponseHeaders().add("Content-Type", "application/xml");
		send(exchange, status, xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String keyOf(Path dir, Path file) {
		return dir.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
	}

	private static String text(String value, boolean url) {
		return url ? URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("%2F", "/")
				: value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String md5(byte[] body) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		}
		exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(head ? new byte[0] : body);
		}
	}
}
