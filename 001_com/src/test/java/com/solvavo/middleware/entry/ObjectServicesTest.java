/*
 * Exercises the sample app's Customer object over HTTP. The web app starts once for the class,
 * while each test gets a new StubJson backend with no customers, reached through JSON_BACKEND_URL.
 * Since the app's upload cache is on, every write needs the request cache id header: write gives
 * each call a random id, and ids that must repeat are built from RUN. Expected answers are written
 * with single quotes and turned into JSON text by records and error, then compared as strings.
 */
package com.solvavo.middleware.entry;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.util.UUID;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.json.StubJson;

/**
 * The sample app's Customer object over HTTP, its operations mapped to JSON services of the JSON
 * stand-in: CRUD, replay-safe writes (the app's upload cache is on), metadata, frontend URLs and bulk
 * uploads.
 */
public class ObjectServicesTest {

    private static final String OBJECT = "/middleware/services/data/v1/sample/objects/Customer";
    private static final String JSON = "application/json";
    /**
     * A random prefix for the cache ids of this run, so rows left in uploadrequestcache by earlier
     * runs never match them.
     */
    private static final String RUN = UUID.randomUUID().toString();
    private static StubJson json;
    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        // Set before the web app starts, so the in-progress test waits only briefly for a running
        // request.
        System.setProperty("upload.responseWaitTime", "100");
        jetty = new WebAppJetty("/middleware", "true");
        WebAppJetty.awaitApp("sample");
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    /** Each test has a backend of its own, with no customers. */
    @Before
    public void startBackend() throws Exception {
        // The web app is already running when the url is set, so this relies on the app reading
        // JSON_BACKEND_URL when a service runs.
        json = new StubJson(0, null);
        json.start();
        System.setProperty("JSON_BACKEND_URL", "http://127.0.0.1:" + json.getPort());
    }

    @After
    public void stopBackend() {
        json.stop();
    }

    @Test
    public void crudRunsTheMappedServices() throws Exception {
        // A create answers status 201 with the stored record.
        assertEquals(records(201, "{'id':'A1','name':'Ann','city':'Oslo'}"), write("POST", OBJECT, "{'id':'A1','name':'Ann','city':'Oslo'}"));
        write("POST", OBJECT, "{'id':'A2','name':'Bob','city':'Lima'}");
        // The object GET lists every customer in the order they were created.
        assertEquals(records(200, "{'id':'A1','name':'Ann','city':'Oslo'},{'id':'A2','name':'Bob','city':'Lima'}"),
                call("GET", OBJECT, null));
        write("PUT", OBJECT, "{'id':'A1','name':'Anna','city':'Bergen'}");
        // getbypk is reached through the operations path, with the key in the query.
        assertEquals(records(200, "{'id':'A1','name':'Anna','city':'Bergen'}"),
                call("GET", "/middleware/services/data/v1/sample/operations/Customer/getbypk?id=A1", null));
        // A delete answers 200 with the record it removed.
        assertEquals(records(200, "{'id':'A2','name':'Bob','city':'Lima'}"), write("DELETE", OBJECT + "?id=A2", null));
        assertEquals(records(200, "{'id':'A1','name':'Anna','city':'Bergen'}"), call("GET", OBJECT, null));
        // The method override header turns this POST into the GET read.
        assertEquals(records(200, "{'id':'A1','name':'Anna','city':'Bergen'}"),
                call("POST", OBJECT, "{}", "X-HTTP-Method-Override", "GET"));

        // An unknown object gives 8601, and an operation with no mapped service gives 8603, both
        // with status 500.
        assertEquals(error(8601, "Object Nope not found in app sample"),
                call("GET", "/middleware/services/data/v1/sample/objects/Nope", null));
        assertEquals(error(8603, "Operation getupdated of object Customer is not mapped to a service"),
                call("GET", "/middleware/services/data/v1/sample/operations/Customer/getupdated", null));
        // A city left out is stored as an empty string, and a null city in an update gives the
        // same.
        assertEquals(records(201, "{'id':'A3','name':'Cy','city':''}"), write("POST", OBJECT, "{'id':'A3','name':'Cy'}"));
        assertEquals(records(200, "{'id':'A3','name':'Cy B','city':''}"), write("PUT", OBJECT, "{'id':'A3','name':'Cy B','city':null}"));
    }

    @Test
    public void writesWithTheSameRequestCacheIdRunOnce() throws Exception {
        String created = records(201, "{'id':'B1','name':'Cy','city':'Rome'}");
        // The same cache id twice: the second call gets the first answer again.
        assertEquals(created, call("POST", OBJECT, "{'id':'B1','name':'Cy','city':'Rome'}", "X-Kony-RequestCacheId", RUN + "b"));
        assertEquals(created, call("POST", OBJECT, "{'id':'B1','name':'Cy','city':'Rome'}", "X-Kony-RequestCacheId", RUN + "b"));
        // A different id runs as a new write.
        assertEquals(records(201, "{'id':'B2','name':'Di','city':'Rome'}"),
                call("POST", OBJECT, "{'id':'B2','name':'Di','city':'Rome'}", "X-Kony-RequestCacheId", RUN + "c"));
        assertEquals(records(200, "{'id':'B1','name':'Cy','city':'Rome'}"),
                call("GET", "/middleware/services/data/v1/sample/operations/Customer/getbypk?id=B1", null));
        // A write without the request cache id header is refused with 8604.
        assertEquals(error(8604, "The header X-Kony-RequestCacheId is missing"),
                call("POST", OBJECT, "{'id':'B3','name':'Ed','city':'Oslo'}"));
    }

    @Test
    public void aRunningRequestIsWaitedForAndAStaleOrFailedOneRunsAgain() throws Exception {
        // A row with a recent first hit time and no error marks a request still running. The same
        // id then answers 8607 with status 200 after the wait.
        cacheRow(RUN + "running", System.currentTimeMillis(), false);
        assertEquals("{'errmsg':'The request is still in progress','opstatus':8607,'httpStatusCode':200}".replace('\'', '"'),
                call("POST", OBJECT, "{'id':'D1','name':'Fay','city':'Oslo'}", "X-Kony-RequestCacheId", RUN + "running"));
        // A first hit time of 1 lies far in the past, so the row counts as stale and the write
        // runs again, creating D2.
        cacheRow(RUN + "stale", 1L, false);
        assertEquals(records(201, "{'id':'D2','name':'Gus','city':'Oslo'}"),
                call("POST", OBJECT, "{'id':'D2','name':'Gus','city':'Oslo'}", "X-Kony-RequestCacheId", RUN + "stale"));
        // A recent row marked as an error does not block the write. The repeat gets the same
        // created record, so the successful run's answer took the failed row's place.
        cacheRow(RUN + "failed", System.currentTimeMillis(), true);
        String created = records(201, "{'id':'D3','name':'Hal','city':'Oslo'}");
        assertEquals(created, call("POST", OBJECT, "{'id':'D3','name':'Hal','city':'Oslo'}", "X-Kony-RequestCacheId", RUN + "failed"));
        assertEquals(created, call("POST", OBJECT, "{'id':'D3','name':'Hal','city':'Oslo'}", "X-Kony-RequestCacheId", RUN + "failed"));
    }

    @Test
    public void metadataGivesTheObjectsFieldsAndSettings() throws Exception {
        // The Customer metadata expected: key, cache timeout, and each field's flags and length.
        String customer = "{'name':'Customer','key':['id'],'cache_timeout':0,'fields':["
                + "{'name':'id','type':'string','auto_generated':false,'updatable':false,'nullable':false,'creatable':true,'length':10},"
                + "{'name':'name','type':'string','auto_generated':false,'updatable':true,'nullable':false,'creatable':true,'length':60},"
                + "{'name':'city','type':'string','auto_generated':false,'updatable':true,'nullable':true,'creatable':true,'length':40}]}";
        String metadata = "{'offline':'false','uploadCache':'true','objects':[" + customer + "],'opstatus':0,'httpStatusCode':200}";
        // The app's metadata also lists a Ticket object; the regex cuts it out so only Customer is
        // compared.
        assertEquals(metadata.replace('\'', '"'), call("GET", "/middleware/services/metadata/v1/sample", null)
                .replaceFirst(",\\{\"name\":\"Ticket\".*?]}]", "]"));
        // Asking for one object gives the same shape with only that object.
        assertEquals(metadata.replace('\'', '"'), call("GET", "/middleware/services/metadata/v1/sample/Customer", null));
        // An app that is not published gives 8005, and the version shows as null because none is
        // named.
        assertEquals(error(8005, "App nope version null is not published"),
                call("GET", "/middleware/services/metadata/v1/nope", null));
    }

    @Test
    public void frontendUrlRunsItsServiceWithThePathParams() throws Exception {
        write("POST", OBJECT, "{'id':'E1','name':'Ivy','city':'Kyiv'}");
        write("POST", OBJECT, "{'id':'E2','name':'Jo','city':'Riga'}");
        // /api/customers/E1 is a frontend URL whose last path segment becomes the id of the read.
        assertEquals(records(200, "{'id':'E1','name':'Ivy','city':'Kyiv'}"), call("GET", "/middleware/api/customers/E1", null));
        // A frontend URL with no mapping falls through to MWServlet and fails with 8007.
        assertEquals("{\"opstatus\":8007,\"errmsg\":\"The request names no appID or serviceID\",\"httpStatusCode\":500}",
                call("GET", "/middleware/api/orders/E1", null));
    }

    @Test
    public void bulkUploadRunsEachRowThroughItsServiceAndCountsThem() throws Exception {
        // F3 exists before the upload, so its update row has a record to change.
        write("POST", OBJECT, "{'id':'F3','name':'Kim','city':'Oslo'}");
        JsonObject answer = bulk("", "{'Customer':[{'id':'F1','name':'Lu','city':'Rome','_metadata':{'action':'create','rowId':'r1'}},"
                + "{'id':'F2','name':'Mo','city':'Lima','_metadata':{'action':'create','rowId':'r2'}},"
                + "{'id':'F3','name':'Kim','city':'Bern','_metadata':{'action':'update','rowId':'r3'}}]}");
        JsonObject customer = answer.getAsJsonObject("objects").getAsJsonObject("Customer");
        // Checksums are removed so the comparison does not depend on their values.
        customer.getAsJsonArray("records").forEach(row -> row.getAsJsonObject().getAsJsonObject("_metadata").remove("checksum"));
        // Each row echoes its fields and _metadata with opstatus 0. totalRecords counts the rows
        // and updatedRecords counts the applied ones, here 3 with no deletes.
        assertEquals(("{'objects':{'Customer':{'records':[{'id':'F1','name':'Lu','city':'Rome','_metadata':{'action':'create','rowId':'r1'},'opstatus':0},"
                + "{'id':'F2','name':'Mo','city':'Lima','_metadata':{'action':'create','rowId':'r2'},'opstatus':0},"
                + "{'id':'F3','name':'Kim','city':'Bern','_metadata':{'action':'update','rowId':'r3'},'opstatus':0}],"
                + "'totalRecords':3,'updatedRecords':3,'deletedRecords':0}},'opstatus':0,'httpStatusCode':200}").replace('\'', '"'),
                answer.toString());
        // The listing shows F3 first, then the two created rows.
        assertEquals(records(200, "{'id':'F3','name':'Kim','city':'Bern'},{'id':'F1','name':'Lu','city':'Rome'},"
                + "{'id':'F2','name':'Mo','city':'Lima'}"), call("GET", OBJECT, null));

        // F1 already exists, so its create fails; F4 is new, and F2 uses the action remove.
        String rows = "{'Customer':[{'id':'F1','name':'Lu','city':'Rome','_metadata':{'action':'create','rowId':'r4'}},"
                + "{'id':'F4','name':'Ned','city':'Oslo','_metadata':{'action':'create','rowId':'r5'}},"
                + "{'id':'F2','_metadata':{'action':'remove','rowId':'r6'}}]}";
        String failed = "{'id':'F1','_metadata':{'action':'create','rowId':'r4'},'opstatus':8621,'errmsg':'The backend answered 409: Customer F1 exists'},";
        // With abortonError, the first failure stops the upload: r4 fails with the backend's 409,
        // and the later rows get 8620 naming r4 and are not applied.
        assertEquals("[" + failed + "{'id':'F4','_metadata':{'action':'create','rowId':'r5'},'opstatus':8620,'errmsg':'Not applied: row r4 failed before it'},"
                + "{'id':'F2','_metadata':{'action':'remove','rowId':'r6'},'opstatus':8620,'errmsg':'Not applied: row r4 failed before it'}]",
                rows(bulk("?uploadPolicy=abortonError", rows)));
        // Still three customers, so F4 was not created.
        assertEquals(3, JsonParser.parseString(call("GET", OBJECT, null)).getAsJsonObject().getAsJsonArray("records").size());
        // Without the policy the upload goes on: F4 is applied, while remove has no mapped service
        // and gives 8603.
        String goesOn = rows(bulk("", rows));
        // The regex cuts out the F4 row whatever fields it answers, and substring(1) drops the
        // leading bracket so the rest can be compared.
        assertEquals(failed + "{'id':'F2','_metadata':{'action':'remove','rowId':'r6'},'opstatus':8603,"
                + "'errmsg':'Operation remove of object Customer is not mapped to a service'}]",
                goesOn.replaceFirst("\\{'id':'F4'.*?'opstatus':0\\},", "").substring(1));
    }

    @Test
    public void bulkUpdateWithAnOutdatedChecksumIsAConflictAndNotApplied() throws Exception {
        // The create's answer carries the checksum of G1 that the update rows send back.
        JsonObject created = bulk("", "{'Customer':[{'id':'G1','name':'Oz','city':'Rome','_metadata':{'action':'create'}}]}")
                .getAsJsonObject("objects").getAsJsonObject("Customer").getAsJsonArray("records").get(0).getAsJsonObject();
        String checksum = created.getAsJsonObject("_metadata").get("checksum").getAsString();
        String update = "{'Customer':[{'id':'G1','name':'%s','city':'Rome','_metadata':{'action':'update','checksum':'%s'}}]}";
        // An upper-cased checksum still matches, so the check ignores case, and the update to Ozzy
        // is applied, as the final read shows.
        assertEquals("0", bulk("", String.format(update, "Ozzy", checksum.toUpperCase())).get("opstatus").toString());
        // After the Ozzy update, the old checksum no longer matches the record, so this update is
        // a conflict and is not applied.
        assertEquals("[{'id':'G1','_metadata':{'action':'update'},'opstatus':8622,"
                + "'errmsg':'Not applied: conflict CLIENT_UPDATE_SERVER_UPDATE with the backend record'}]",
                rows(bulk("", String.format(update, "Oscar", checksum))));
        // A delete carrying the old checksum is a conflict in the same way.
        assertEquals("[{'id':'G1','_metadata':{'action':'delete'},'opstatus':8622,"
                + "'errmsg':'Not applied: conflict CLIENT_DELETE_SERVER_UPDATE with the backend record'}]",
                rows(bulk("", "{'Customer':[{'id':'G1','_metadata':{'action':'delete','checksum':'" + checksum + "'}}]}")));
        // The record keeps Ozzy from the one update that was applied.
        assertEquals(records(200, "{'id':'G1','name':'Ozzy','city':'Rome'}"), call("GET", OBJECT, null));
        String gone = "{'Customer':[{'id':'G9','_metadata':{'action':'%s','checksum':'%s'}}]}";
        // G9 does not exist: deleting it succeeds with opstatus 0, while updating it is a
        // CLIENT_UPDATE_SERVER_DELETE conflict.
        assertEquals("[{'id':'G9','_metadata':{'action':'delete'},'opstatus':0}]", rows(bulk("", String.format(gone, "delete", checksum))));
        assertEquals("[{'id':'G9','_metadata':{'action':'update'},'opstatus':8622,"
                + "'errmsg':'Not applied: conflict CLIENT_UPDATE_SERVER_DELETE with the backend record'}]",
                rows(bulk("", String.format(gone, "update", checksum))));
    }

    /** @return the answer of a bulk upload (query, body with ' for ") with a request cache id of its own */
    private static JsonObject bulk(String query, String rows) throws Exception {
        // A new cache id for each upload, so a repeated upload is never answered from the cache.
        return JsonParser.parseString(call("POST", OBJECT + query, rows, "X-HTTP-Method-Override", "upload",
                "X-Kony-RequestCacheId", UUID.randomUUID().toString())).getAsJsonObject();
    }

    /** @return the answered rows of Customer, with ' for " */
    private static String rows(JsonObject answer) {
        // Double quotes become single, so the expected strings can be written with single quotes.
        return answer.getAsJsonObject("objects").getAsJsonObject("Customer").get("records").toString().replace('"', '\'');
    }

    /** A write of the app, whose upload cache is on: with a request cache id of its own. */
    private static String write(String method, String path, String body) throws Exception {
        return call(method, path, body, "X-Kony-RequestCacheId", UUID.randomUUID().toString());
    }

    private static String call(String method, String path, String body, String... headers) throws Exception {
        // Bodies are written with single quotes and turned into double ones here; a null body
        // sends nothing.
        HttpURLConnection con = jetty.send(method, path, JSON, body == null ? null : body.replace('\'', '"'), headers);
        return WebAppJetty.read(con);
    }

    private static String records(int status, String records) {
        // httpStatusCode, opstatus and records in the order the answers give them, since the
        // comparison is on the text.
        return ("{'httpStatusCode':" + status + ",'opstatus':0,'records':[" + records + "]}").replace('\'', '"');
    }

    private static String error(int opstatus, String errmsg) {
        // Error answers put opstatus and errmsg first and status 500 last.
        return "{\"opstatus\":" + opstatus + ",\"errmsg\":\"" + errmsg + "\",\"httpStatusCode\":500}";
    }

    private static void cacheRow(String cacheId, long firstHitTime, boolean error) throws Exception {
        // Writes a cache row straight into uploadrequestcache: an error row holds a message as its
        // response, while a non-error row holds null.
        WebAppJetty.update("INSERT INTO uploadrequestcache (cache_id, response, is_error, first_hit_time)"
                + " VALUES (?, ?, ?, ?)", cacheId, error ? "The backend failed" : null, error, firstHitTime);
    }
}
