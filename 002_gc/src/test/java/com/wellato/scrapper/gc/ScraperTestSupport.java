/*
 * Shared setup for the scraper tests. start copies the home folder from the working directory into
 * the folder named by the middleware.home system property, then starts one stub site on the port
 * of the swa app's SWAHOST URL. write, map and config build extra files and input maps for single
 * tests. start is synchronized and returns at once when the site already exists, so every test
 * class may call it and only the first call copies.
 */
package com.wellato.scrapper.gc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Properties;
import java.util.stream.Stream;

import stubs.site.StubSite;

/**
 * Lays the sample home out under middleware.home and starts the stub site at the address that
 * the sample app's properties name.
 */
final class ScraperTestSupport {

	/**
	 * Resolved when the class loads; without the middleware.home property Paths.get gets null and
	 * class loading fails.
	 */
	static final Path HOME = Paths.get(System.getProperty("middleware.home"));
	private static StubSite site;

	private ScraperTestSupport() {
	}

	static synchronized void start() throws IOException {
		if (site != null) {
			return;
		}
		Path source = Paths.get("home");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// Resolving the relative path as a string keeps the tree's layout, e.g.
				// home/genericscrapper/swa/swa.properties becomes
				// HOME/genericscrapper/swa/swa.properties.
				Path target = HOME.resolve(source.relativize(file).toString());
				// Files.walk visits each folder before its entries, so target folders exist before
				// files are copied into them.
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					// REPLACE_EXISTING lets a later run overwrite files left in the home.
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(HOME.resolve("genericscrapper/swa/swa.properties").toFile())) {
			props.load(in);
		}
		// Only the port of SWAHOST is used; a URL without an explicit port gives -1 from getPort.
		site = new StubSite(new URL(props.getProperty("SWAHOST")).getPort());
		site.start();
	}

	/** Writes a file of an app under the home, e.g. write("genericscrapper/x/y.dsl", text). */
	static void write(String relative, String text) throws IOException {
		Path file = HOME.resolve(relative);
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Pairs arguments in order; map("PNR", "XYZ789") gives {PNR=XYZ789}, a repeated key keeps its
	 * last value, and an odd count throws ArrayIndexOutOfBoundsException.
	 */
	static HashMap<String, String> map(String... keysAndValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/**
	 * E.g. config("swa", "flightbill") gives appID swa, serviceID flightbill and channel tc.
	 */
	static HashMap<String, String> config(String app, String service) {
		return map("appID", app, "serviceID", service, "channel", "tc");
	}
}
