/*
 * Checks the IDE path of the scraper: the test writes an app's properties, a DSL and a local HTML
 * page under ideapp/services/webconnector/dsl, then scrapes with the last argument true and
 * expects the page title back and a log folder under temp/ideapp/scraper/logs.
 */
package com.wellato.scrapper.gc;

import static com.wellato.scrapper.gc.ScraperTestSupport.config;
import static com.wellato.scrapper.gc.ScraperTestSupport.map;
import static com.wellato.scrapper.gc.ScraperTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.middleware.dataobject.Result;

import java.nio.file.Files;

import org.junit.Test;

public class IdeModeTest {

	@Test
	public void ideModeReadsTheProjectLayoutAndLogsUnderTemp() throws Exception {
		ScraperTestSupport.start();
		write("ideapp/services/webconnector/dsl/ideapp.properties", "debug=ERROR\n");
		// The DSL names page.html as its source and takes the field title by the XPath //h:title;
		// the page written next holds the text it must find.
		write("ideapp/services/webconnector/dsl/page.dsl", "file`page.html\n-----\nfield`title`//h:title\n");
		write("ideapp/services/webconnector/dsl/page.html", "<html><head><title>IDE page</title></head></html>");
		Result result = ScrapperMain.getGenericScrapperData(config("ideapp", "page"), map(), null, true);
		assertEquals("IDE page", result.findParam("title").getValue());
		assertTrue(Files.isDirectory(ScraperTestSupport.HOME.resolve("temp/ideapp/scraper/logs")));
	}
}
