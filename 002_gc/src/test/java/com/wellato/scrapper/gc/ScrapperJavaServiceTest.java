/*
 * Checks that ScrapperJavaService.invoke with the method getGenericScrapperData and the inputs
 * config, inputs and an empty third map gives the same JSON as calling ScrapperMain directly with
 * null there, and that any other method name gives a Result without params or datasets.
 */
package com.wellato.scrapper.gc;

import static com.wellato.scrapper.gc.ScraperTestSupport.config;
import static com.wellato.scrapper.gc.ScraperTestSupport.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.middleware.convertions.ResultToJSON;
import com.solvavo.middleware.dataobject.Result;

import org.junit.Test;

public class ScrapperJavaServiceTest {

	@Test
	public void invokeScrapesLikeTheDirectCall() throws Exception {
		ScraperTestSupport.start();
		ScrapperJavaService service = new ScrapperJavaService();
		Result viaService = (Result) service.invoke("getGenericScrapperData",
				new Object[] { config("swa", "flightbill"), map("PNR", "XYZ789"), map() });
		Result direct = ScrapperMain.getGenericScrapperData(config("swa", "flightbill"), map("PNR", "XYZ789"), null);
		assertEquals("XYZ789", viaService.findParam("pnr").getValue());
		assertEquals(ResultToJSON.convert(direct), ResultToJSON.convert(viaService));

		Result other = (Result) service.invoke("somethingElse", new Object[0]);
		assertTrue(other.getParamList().isEmpty());
		assertTrue(other.getDataSetList().isEmpty());
	}
}
