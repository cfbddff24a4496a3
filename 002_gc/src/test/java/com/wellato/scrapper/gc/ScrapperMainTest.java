/*
 * Runs ScrapperMain.main with no arguments against the stub site and checks the swa flight bill it
 * prints. System.out is swapped for a buffer and restored in finally even when main throws; the
 * JSON after the marker is then parsed and its fields checked.
 */
package com.wellato.scrapper.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ScrapperMainTest {

	@Test
	public void mainScrapesTheSampleFlightBill() throws Exception {
		ScraperTestSupport.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			ScrapperMain.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		String printed = out.toString("UTF-8");
		// The marker is 12 characters long; without it indexOf gives -1, the text would start at
		// index 11, and parsing would fail.
		String json = printed.substring(printed.indexOf("swa result :") + "swa result :".length()).trim();
		JsonObject result = JsonParser.parseString(json).getAsJsonObject();
		assertEquals(0, result.get("opstatus").getAsInt());
		assertEquals(200, result.get("httpStatusCode").getAsInt());
		assertEquals("412.50", result.get("totalfare").getAsString());
		// Repeated values come back joined by backquotes: two fees give 30.00`12.50.
		assertEquals("30.00`12.50", result.get("fees").getAsString());
		assertEquals(3, result.getAsJsonArray("legs").size());
		assertEquals("{\"date\":\"2024-05-09\",\"flight\":\"WN303\",\"from\":\"AUS\",\"to\":\"SEA\"}",
				result.getAsJsonArray("legs").get(2).toString());
		assertEquals("Fee 12.50", result.getAsJsonArray("feelist").get(0).getAsJsonObject().getAsJsonArray("fee").get(1)
				.getAsJsonObject().get("text").getAsString());
		assertTrue(json, result.get("flightbill_new_url").getAsString().endsWith("/flightbill?pnr=ABC123"));
	}
}
