package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * The HTTP server of a stand-in backend, on 127.0.0.1 (port 0 picks a free one).
 */
public abstract class StubServer {

	protected final HttpServer server;

	protected StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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
}
