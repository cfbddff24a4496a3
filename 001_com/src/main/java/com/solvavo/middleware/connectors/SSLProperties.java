/*
 * Declares the SSL-related configuration keys as typed String properties, each with its config
 * name and default value, and checks whether a configured store path is the running JVM's own
 * cacerts file. The constructor is private, so the static constants are the only instances.
 * validateSslPathKey reads the value through the inherited getFromConfig. It returns true only
 * when that value passes the inherited validate check, equals java.home plus the cacerts suffix,
 * and names an existing file.
 */
package com.solvavo.middleware.connectors;

import com.solvavo.middleware.config.ConfigProperty;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SSLProperties extends ConfigProperty<String> {
	private static final Logger LOGGER = LogManager.getLogger(SSLProperties.class);
	public static final String CACERTS_PATH = "/lib/security/cacerts";
	public static final String JAVA_HOME = "java.home";
	public static final String EXISTING_SSL_CERTS = "existing_ssl_certs";
	public static final String DOUBLE_COLON_DELIMITER = "::";
	public static final SSLProperties TRUST_STORE = new SSLProperties("ssl.trustStore", null);
	public static final SSLProperties KEY_STORE = new SSLProperties("ssl.keyStore", null);
	public static final SSLProperties TLS_ALGO = new SSLProperties("ssl.algorithm", "TLSv1.2");
	public static final SSLProperties HOSTNAME_VERIFIER = new SSLProperties("ssl.SocketFactory.hostname.verifier", null);
	public static final SSLProperties SOCKET_FACTORY_PROVIDER = new SSLProperties("ssl.SocketFactory.provider",
			"sun.security.ssl.SSLSocketFactoryImpl");
	public static final SSLProperties SERVER_SOCKET_FACTORY_PROVIDER = new SSLProperties("ssl.ServerSocketFactory.provider",
			"sun.security.ssl.SSLServerSocketFactoryImpl");
	/**
	 * Property will contain ssl certificate names and values provided by user.
	 * {"certificate_name_1":"path_of_certificate", "certificate_name_2":"path_of_certificate"}
	 */
	public static final SSLProperties TWO_WAY_SSL_CONFIGURATION = new SSLProperties("KONY_SERVER_TWO_WAY_SSL_CONFIGURATION",
			null);

	public boolean validateSslPathKey() {
		return validateSslPathKey(getFromConfig());
	}

	/**
	 * Example: with java.home set to /opt/jdk, the expected path is /opt/jdk/lib/security/cacerts.
	 * Any other string returns false, even one that reaches the same file through a different
	 * spelling, because the comparison is exact string equality.
	 */
	protected boolean validateSslPathKey(String pathKey) {
		boolean isValid = false;
		if (!validate(pathKey)) {
			return isValid;
		}
		String javaHome = System.getProperty(JAVA_HOME);
		String cacertsPath = javaHome + CACERTS_PATH;
		if (cacertsPath.equals(pathKey)) {
			LOGGER.debug("Successfully validated {} path with java cacerts path {}", getName(), cacertsPath);
			File keyFile = new File(pathKey);
			if (keyFile.exists()) {
				LOGGER.info("Successfully matched {} with JVM cacerts path {}", getName(), pathKey);
				isValid = true;
			} else {
				// The path matches but the file is absent, so the result stays false.
				LOGGER.warn("JVM cacerts file doesn't exists in {}", pathKey);
			}
		} else {
			LOGGER.warn("Path {} is not same as JVM cacerts path {}", pathKey, cacertsPath);
		}
		return isValid;
	}

	private SSLProperties(String name, String defaultValue) {
		super(name, String.class, defaultValue);
	}
}
