/*
 * Copies the local swa app files into a bucket folder beside the scraper home, serves that folder
 * with StubS3, and sends HTTPS through it as a proxy. The test then compares a cloud-mode scrape
 * with a local one. The class setup sets every S3 property before the test runs. The test switches
 * CLOUD_MODE between its two scrapes and clears the DSL cache, so the local run reads its DSL
 * again instead of reusing the copy from the cloud run.
 */
package com.wellato.scrapper.gc;

import static com.wellato.scrapper.gc.ScraperTestSupport.HOME;
import static com.wellato.scrapper.gc.ScraperTestSupport.config;
import static com.wellato.scrapper.gc.ScraperTestSupport.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.middleware.convertions.ResultToJSON;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.s3.StubS3;

/** Cloud mode: the sample app's files are read from the S3 stand-in, reached as the run's HTTPS proxy. */
public class CloudModeTest {

	private static final String BUCKET = "scraper-config";

	@BeforeClass
	public static void startS3() throws Exception {
		ScraperTestSupport.start();
		Path buckets = HOME.resolveSibling("test-s3");
		Path keys = buckets.resolve(BUCKET + "/swa/services/webconnector");
		Files.createDirectories(keys);
		try (Stream<Path> files = Files.list(Paths.get("home/genericscrapper/swa"))) {
			// The cast lets a for loop walk the stream, and only regular files are copied.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Files.copy(file, keys.resolve(file.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		StubS3 s3 = new StubS3(buckets, 0);
		s3.start();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(s3.getPort()));
		// The requests go to the local server rather than the real service, so the SDK's
		// certificate check is switched off.
		System.setProperty("com.amazonaws.sdk.disableCertChecking", "true");
		System.setProperty("SERVERAPPS_AMAZON_S3_CONFIG", BUCKET);
		System.setProperty("AWS_ACCESS_KEY_ID", "test-key");
		System.setProperty("AWS_SECRET_KEY", "test-secret");
	}

	@Test
	public void cloudModeReadsDslAndPropertiesFromS3AndWritesNoLog() throws Exception {
		Path log = HOME.resolve("genericscrapper/swa/logs/flightbill_new.log");
		// -1 stands for a missing log. An unchanged size after the cloud scrape shows that cloud
		// mode wrote nothing to it.
		long logSize = logSize(log);
		System.setProperty("CLOUD_MODE", "true");
		String cloud = ResultToJSON.convert(ScrapperMain.getGenericScrapperData(config("swa", "flightbill_new"), map(), null));
		assertEquals(logSize, logSize(log));

		System.setProperty("CLOUD_MODE", "false");
		ScrapperMain.clearDSLHash();
		String local = ResultToJSON.convert(ScrapperMain.getGenericScrapperData(config("swa", "flightbill_new"), map(), null));
		assertTrue(cloud, cloud.contains("\"totalfare\":\"412.50\""));
		// Equal JSON shows that the files read through S3 give the same result as the local files.
		assertEquals(local, cloud);
	}

	private static long logSize(Path log) throws Exception {
		return Files.exists(log) ? Files.size(log) : -1;
	}
}
