/*
 * Drives ScrapperMain.getGenericScrapperData with the swa sample app and with apps written into
 * the scraper home by ScraperTestSupport.write, then checks the fields of the returned Result.
 * Before each test the support setup runs and the DSL cache is cleared, so a DSL written or edited
 * by one test is read fresh by the next. value returns null for a missing field, so tests can tell
 * absence from an empty value. assertError checks both the opstatus code and that its type is int.
 */
package com.wellato.scrapper.gc;

import static com.wellato.scrapper.gc.ScraperTestSupport.config;
import static com.wellato.scrapper.gc.ScraperTestSupport.map;
import static com.wellato.scrapper.gc.ScraperTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.middleware.convertions.ResultToJSON;
import com.solvavo.middleware.dataobject.Result;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

public class GenericScrapperDataTest {

	@Before
	public void setUp() throws Exception {
		ScraperTestSupport.start();
		ScrapperMain.clearDSLHash();
	}

	private static String value(Result result, String name) {
		return result.findParam(name) == null ? null : result.findParam(name).getValue();
	}

	@Test
	public void formLoginCookieIsSentByTheNextService() throws Exception {
		// The form service scrapes the hidden login fields into login_hiddenjson, which the login
		// call below sends back.
		Result form = ScrapperMain.getGenericScrapperData(config("swa", "swa_loginform"), map(), new HashMap());
		String hidden = value(form, "login_hiddenjson");
		assertTrue(hidden, hidden.startsWith("{\"lt\":\"e1s1\",\"csrf\":"));

		HashMap<String, String> inputs = map("user", "jane", "pass", "secret", "login_hiddenjson", hidden);
		// After the call, the postData map passed in holds serviceExecTime.
		HashMap postData = new HashMap();
		Result login = ScrapperMain.getGenericScrapperData(config("swa", "swa_login"), inputs, postData);
		assertEquals("Welcome, Jane", value(login, "welcome"));
		assertEquals("0", value(login, "opstatus"));
		// The cookie returned by login goes in as an input to the account service, which needs the
		// logged-in session.
		String cookie = value(login, "swa_cookie");
		assertTrue(cookie, cookie.startsWith("SID="));
		assertTrue(postData.containsKey("serviceExecTime"));

		String account = ResultToJSON.convert(
				ScrapperMain.getGenericScrapperData(config("swa", "swa_account"), map("swa_cookie", cookie), null));
		assertTrue(account, account.contains("\"name\":\"Jane Doe\"") && account.contains("\"tier\":\"A-List\""));
		assertTrue(account, account.contains("\"bookings\":[{\"pnr\":\"ABC123\",\"route\":\"SEA-SEA\"},{\"pnr\":\"XYZ789\",\"route\":\"DAL-HOU\"}]"));
		assertTrue(account, account.contains("\"points\":[{\"month\":\"2024-04\",\"miles\":\"1200\"},{\"month\":\"2024-05\",\"miles\":\"800\"}]"));

		// A wrong password gives opstatus 1 and the error text from the page, not an exception.
		Result refused = ScrapperMain.getGenericScrapperData(config("swa", "swa_login"),
				map("user", "jane", "pass", "wrong", "login_hiddenjson", hidden), null);
		assertEquals("1", value(refused, "opstatus"));
		assertEquals("Invalid user or password", value(refused, "errmsg"));
	}

	@Test
	public void inputsFillUrlTokensAndErrorFieldsFailTheResult() throws Exception {
		// The PNR input fills the URL token. An error field on the page sets opstatus 1, yet the
		// legs dataset is still returned, just empty.
		Result result = ScrapperMain.getGenericScrapperData(config("swa", "flightbill"), map("PNR", "ZZZ999"), null);
		assertEquals("1", value(result, "opstatus"));
		assertEquals("No booking found for PNR ZZZ999", value(result, "errmsg"));
		assertEquals("legs", result.getDataSetList().get(0).getId());
		assertTrue(result.getDataSetList().get(0).getRecords().isEmpty());
	}

	@Test
	public void fileModeParsesASavedPage() throws Exception {
		Result result = ScrapperMain.getGenericScrapperData(config("swa", "swa_saved"), map(), null);
		assertEquals("QRS456", value(result, "pnr"));
		assertEquals("88.10", value(result, "totalfare"));
		// In file mode there is no request, so the _url field is empty and no httpStatusCode is
		// set.
		assertEquals("", value(result, "swa_saved_url"));
		assertNull(result.findParam("httpStatusCode"));
	}

	@Test
	public void debugLogMasksKeys() throws Exception {
		String app = "swadebug";
		// Copies the swa properties with debug=ALL, so the new app writes the log that the test
		// reads.
		write("genericscrapper/" + app + "/" + app + ".properties",
				new String(Files.readAllBytes(ScraperTestSupport.HOME.resolve("genericscrapper/swa/swa.properties")),
						StandardCharsets.UTF_8).replace("debug=ERROR", "debug=ALL"));
		// The second postparam has no target name, so the password input is sent under its own
		// name. The password field is also scraped into the result.
		write("genericscrapper/" + app + "/login.dsl", "propkeyname`SWAHOST\npostparam`user`username\npostparam`password\n"
				+ "url`SWAHOST/login`POST\n-----\nfield`errorlogin`//div[@class='error']`colparsing\n"
				+ "field`password`//div[@class='error']`colparsing\n");
		Result result = ScrapperMain.getGenericScrapperData(config(app, "login"), map("user", "jane", "password", "secret"), null);
		assertEquals("Invalid user or password", value(result, "errmsg"));
		// Masked in the log only.
		assertEquals("Invalid user or password", value(result, "password"));
		String log = new String(Files.readAllBytes(ScraperTestSupport.HOME.resolve("genericscrapper/" + app + "/logs/login.log")),
				StandardCharsets.UTF_8);
		// The log must show the password key masked and never its value.
		assertTrue(log, log.contains("password=****"));
		assertFalse(log, log.contains("secret"));
	}

	@Test
	public void outputRecordsKeepTheirOwnFieldsContextsAndText() throws Exception {
		// The non-ASCII city text must come back unchanged.
		write("genericscrapper/swa/pages/records.html", "<html><body><div id=\"city\">\u0141\u00f3d\u017a</div>\n"
				+ "<div class=\"a\"><span>r1</span><ul><li>i1</li><li>i2</li></ul></div><div class=\"b\"><span>r2</span></div></body></html>");
		// context`{{reset}} ends the span context and innerrecord`{{reset}} closes items, so the
		// later context and fields apply to the first div record again. The expected JSON shows
		// that items stay separate and each record keeps only its own fields.
		write("genericscrapper/swa/records.dsl", "file`pages/records.html\n-----\nfield`city`//div[@id='city']`colparsing\n"
				+ "record`first`//h:div[@class='a']\ncontext`h:span\nfield`sp`[0]\ncontext`{{reset}}\n"
				+ "innerrecord`items`h:ul/h:li\nfield`item`.\ninnerrecord`{{reset}}\ncontext`h:ul/h:li\nfield`li`[1]\n"
				+ "innerrecord`spans`h:span\nfield`s`.\nrecord`second`//h:div[@class='b']\nfield`name`h:span\n");
		String result = ResultToJSON.convert(ScrapperMain.getGenericScrapperData(config("swa", "records"), map(), null));
		assertTrue(result, result.contains("\"city\":\"\u0141\u00f3d\u017a\""));
		assertTrue(result, result.contains("\"first\":[{\"sp\":\"r1\",\"li\":\"i2\",\"spans\":[{\"s\":\"r1\"}],"
				+ "\"items\":[{\"item\":\"i1\"},{\"item\":\"i2\"}]}],\"second\":[{\"name\":\"r2\"}]"));
	}

	@Test
	public void urlConnectionRequestsSendTheirParamsAndFollowRedirectsAsAsked() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /echo returns the query and body in a page. /moved redirects to /echo, and any other
		// path redirects to port 1 on 127.0.0.1.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (!path.equals("/echo")) {
				exchange.getResponseHeaders().add("Location", path.equals("/moved") ? "/echo" : "http://127.0.0.1:1/");
				exchange.sendResponseHeaders(302, -1);
			} else {
				byte[] page = ("<html><body><div id=\"query\">" + exchange.getRequestURI().getRawQuery() + "</div><div id=\"body\">"
						+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "</div></body></html>")
						.replace("&", "&amp;").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, page.length);
				exchange.getResponseBody().write(page);
			}
			exchange.close();
		});
		server.start();
		try {
			String echo = "url`http://127.0.0.1:" + server.getAddress().getPort();
			String fields = "\n-----\nfield`query`//h:div[@id='query']\nfield`body`//h:div[@id='body']\n";
			write("genericscrapper/conn/conn.properties", "connlib=urlconnection\n");
			// The input "a`b" is sent as two username values, and repeatpostparam splits "x,y"
			// into two codes values. The expected body lists codes first.
			write("genericscrapper/conn/post.dsl", "postparam`user`username\nrepeatpostparam`codes\n" + echo + "/echo`post" + fields);
			// With encode, the query q=a=b c is sent as q=a%3Db+c.
			write("genericscrapper/conn/query.dsl", echo + "/echo?q=a=b c`get`mr`encode`urlconnection" + fields);
			// With mr the redirect is not followed, and its target comes back in moved_url.
			// Without mr the next DSL follows it to /echo and gets 200.
			write("genericscrapper/conn/moved.dsl", echo + "/moved`get`mr`urlconnection" + fields);
			write("genericscrapper/conn/follow.dsl", echo + "/moved`get`urlconnection" + fields);
			// The redirect to port 1 cannot be completed, and the test expects error 9001.
			write("genericscrapper/conn/gone.dsl", echo + "/gone`get`mr`urlconnection" + fields);
			assertEquals("codes=x&codes=y&username=a&username=b", value(ScrapperMain.getGenericScrapperData(config("conn", "post"),
					map("user", "a`b", "codes", "x,y"), null), "body"));
			assertEquals("q=a%3Db+c", value(ScrapperMain.getGenericScrapperData(config("conn", "query"), map(), null), "query"));
			String moved = value(ScrapperMain.getGenericScrapperData(config("conn", "moved"), map(), null), "moved_url");
			assertTrue(moved, moved.endsWith("/echo"));
			assertEquals("200", value(ScrapperMain.getGenericScrapperData(config("conn", "follow"), map(), null), "httpStatusCode"));
			assertError("9001", ScrapperMain.getGenericScrapperData(config("conn", "gone"), map(), null));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void clearDSLHashRereadsAnEditedDsl() throws Exception {
		String dsl = "file`pages/flightbill.html\n-----\nfield`pnr`//h:span[@id='pnr']\n";
		write("genericscrapper/swa/edited.dsl", dsl);
		assertEquals("QRS456", value(ScrapperMain.getGenericScrapperData(config("swa", "edited"), map(), null), "pnr"));
		write("genericscrapper/swa/edited.dsl", dsl.replace("'pnr'", "'missing'"));
		// The edited DSL is not read again while the cached one stays in place.
		assertEquals("QRS456", value(ScrapperMain.getGenericScrapperData(config("swa", "edited"), map(), null), "pnr"));
		ScrapperMain.clearDSLHash();
		// After the cache is cleared, the edited XPath matches nothing and pnr is empty.
		assertEquals("", value(ScrapperMain.getGenericScrapperData(config("swa", "edited"), map(), null), "pnr"));
	}

	@Test
	public void mistakesComeBackAsErrorResults() throws Exception {
		HashMap<String, String> noChannel = config("swa", "flightbill");
		// Without a channel entry the call fails with 11103. An app name of .. gives 11101.
		noChannel.remove("channel");
		assertError("11103", ScrapperMain.getGenericScrapperData(noChannel, map(), null));
		assertError("11101", ScrapperMain.getGenericScrapperData(config("..", "flightbill"), map(), null));
		Result missingInput = ScrapperMain.getGenericScrapperData(config("swa", "swa_login"), map("pass", "x"), null);
		assertError("11118", missingInput);
		assertEquals("Param key user not found in postdata", value(missingInput, "errmsg"));
		// A service without a DSL gives 11104, and DSL text without ----- gives 11106.
		assertError("11104", ScrapperMain.getGenericScrapperData(config("swa", "nosuchservice"), map(), null));
		write("genericscrapper/swa/noseparator.dsl", "file`pages/flightbill.html\nfield`pnr`//h:span\n");
		assertError("11106", ScrapperMain.getGenericScrapperData(config("swa", "noseparator"), map(), null));
	}

	private static void assertError(String code, Result result) {
		assertEquals(ResultToJSON.convert(result), code, value(result, "opstatus"));
		// opstatus must be an int, not a string.
		assertEquals("int", result.findParam("opstatus").getType());
	}
}
