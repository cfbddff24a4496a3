package com.solvavo.middleware.connectors;

import com.solvavo.middleware.controller.DataControllerResponse;
import com.wellato.middleware.dbcommons.entity.ServerCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

/**
 * HTTP helpers of the connectors: the clients they use and the execution of one request with the
 * proxy, timeout and NTLM settings of a service's config.
 */
@SuppressWarnings("deprecation")
public final class ConnectorUtils {

	public static final String PROXY_HOST = "proxy.host";
	public static final String PROXY_PORT = "proxy.port";
	public static final String PROXY_USERID = "proxy.userid";
	public static final String PROXY_PWD = "proxy.pwd";

	private static volatile SchemeRegistry schemeRegistry;

	private ConnectorUtils() {
	}

	/** Sets up the http and https schemes that new clients use, trusting the JVM's certificates. */
	public static synchronized void initialize() {
		useSchemes(SSLContexts.createSystemDefault());
	}

	/**
	 * Sets up the schemes that new clients use so that https trusts the JVM's certificates
	 * (its cacerts) and the given server certificates (PEM), over the configured TLS protocol.
	 */
	public static synchronized void reinitializeWith(List<ServerCertificate> certificates)
			throws IOException, GeneralSecurityException {
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = Files.newInputStream(Paths.get(System.getProperty(SSLProperties.JAVA_HOME),
				SSLProperties.CACERTS_PATH))) {
			trusted.load(in, null);
		}
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		for (ServerCertificate certificate : certificates) {
			trusted.setCertificateEntry(certificate.getName(), factory.generateCertificate(
					new ByteArrayInputStream(certificate.getCertificate().getBytes(StandardCharsets.US_ASCII))));
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext context = SSLContext.getInstance(SSLProperties.TLS_ALGO.getFromConfig());
		context.init(null, trust.getTrustManagers(), null);
		useSchemes(context);
	}

	private static void useSchemes(SSLContext https) {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", 443, new SSLSocketFactory(https)));
		schemeRegistry = registry;
	}

	/** A new client with its own connection manager; the caller shuts that down. */
	public static DefaultHttpClient getSingleHttpClient() {
		if (schemeRegistry == null) {
			initialize();
		}
		return new DefaultHttpClient(new PoolingClientConnectionManager(schemeRegistry));
	}

	/**
	 * Executes the request with the cookie store and the config's proxy, socket timeout and NTLM
	 * settings, then fills the response with the status, the body (in the charset of the answer,
	 * else the given one), the Location header and the cookies of the store.
	 */
	public static void executeMethodAndRetrieveCookies(DefaultHttpClient client, HttpRequestBase method,
			DataControllerResponse response, HashMap<String, String> config, BasicCookieStore cookieStore,
			String charset, HttpContext context) throws IOException {
		client.setCookieStore(cookieStore);
		String proxyHost = config.get(PROXY_HOST);
		if (StringUtils.isNotBlank(proxyHost)) {
			int proxyPort = Integer.parseInt(config.get(PROXY_PORT));
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));
			if (StringUtils.isNotBlank(config.get(PROXY_USERID))) {
				client.getCredentialsProvider().setCredentials(new AuthScope(proxyHost, proxyPort),
						new UsernamePasswordCredentials(config.get(PROXY_USERID), config.get(PROXY_PWD)));
			}
		}
		if (StringUtils.isNotBlank(config.get("sockettimeout"))) {
			HttpConnectionParams.setSoTimeout(client.getParams(), Integer.parseInt(config.get("sockettimeout")));
		}
		if ("ntlm".equals(config.get("server.auth.mode"))) {
			client.getCredentialsProvider().setCredentials(AuthScope.ANY, new NTCredentials(config.get("userid"),
					config.get("pwd"), config.get("server.auth.host"), config.get("server.auth.ntlm.domain")));
		}
		HttpResponse httpResponse = client.execute(method, context);
		response.setStatusCode(httpResponse.getStatusLine().getStatusCode());
		HttpEntity entity = httpResponse.getEntity();
		response.setResponse(entity == null ? "" : EntityUtils.toString(entity, charset));
		Header location = httpResponse.getFirstHeader("Location");
		response.setLocation(location == null ? null : location.getValue());
		response.setCookies(cookieStore.getCookies());
	}
}
