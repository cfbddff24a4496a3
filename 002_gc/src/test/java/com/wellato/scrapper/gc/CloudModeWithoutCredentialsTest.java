/*
 * Sets only cloud mode and the bucket name, then checks the error fields of the result.
 */
package com.wellato.scrapper.gc;

import static com.wellato.scrapper.gc.ScraperTestSupport.config;
import static com.wellato.scrapper.gc.ScraperTestSupport.map;
import static org.junit.Assert.assertEquals;

import com.solvavo.middleware.convertions.ResultToJSON;
import com.solvavo.middleware.dataobject.Result;

import org.junit.Test;

/** Cloud mode with the bucket named but no credentials: no S3 client, so the scrape has no DSL. */
public class CloudModeWithoutCredentialsTest {

	@Test
	public void missingCredentialsGiveAnErrorResult() throws Exception {
		System.setProperty("CLOUD_MODE", "true");
		System.setProperty("SERVERAPPS_AMAZON_S3_CONFIG", "scraper-config");
		Result result = ScrapperMain.getGenericScrapperData(config("swa", "flightbill_new"), map(), null);
		// The whole result as JSON is the assertion message, so a failure shows what came back.
		assertEquals(ResultToJSON.convert(result), "11106", result.findParam("opstatus").getValue());
		// The expected message, spelling included, is the one given for DSL text that has no -----
		// separator.
		assertEquals("splitDSLDataLength is 1 please seperate input and xpath by -----", result.findParam("errmsg").getValue());
	}
}
