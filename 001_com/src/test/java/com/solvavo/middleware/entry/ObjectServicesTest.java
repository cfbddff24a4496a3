package com.solvavo.middleware.entry;

import static org.junit.Assert.assertEquals;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;

import java.net.HttpURLConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.UUID;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.json.StubJson;

/**
 * The sample app's Customer object over HTTP, its operations mapped to JSON services of the JSON
 * stand-in: CRUD, replay-safe writes (the app's upload cache is on), metadata and frontend URLs.
 */
public class ObjectServicesTest {

    private static final String OBJECT = "/middleware/services/data/v1/sample/objects/Customer";
    private static final String JSON = "application/json";
    private static final String RUN = UUID.randomUUID().toString();
    private static StubJson json;
    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("upload.responseWaitTime", "100");
        jetty = new WebAppJetty("/middleware", "true");
        WebAppJetty.await(() -> KonyAppCache.getInstance() != null
                && KonyAppCache.getInstance().getAppMetadata(new AppVersion("sample", "1.0")) != null);
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    /** Each test has a backend of its own, with no customers. */
    @Before
    public void startBackend() throws Exception {
        json = new StubJson(0);
        json.start();
        System.setProperty("JSON_BACKEND_URL", "http://127.0.0.1:" + json.getPort());
    }

    @After
    public void stopBackend() {
        json.stop();
    }

    @Test
    public void crudRunsTheMappedServices() throws Exception {
        assertEquals(records(201, "{'id':'A1','name':'Ann','city':'Oslo'}"), write("POST", OBJECT, "{'id':'A1','name':'Ann','city':'Oslo'}"));
        write("POST", OBJECT, "{'id':'A2','name':'Bob','city':'Lima'}");
        assertEquals(records(200, "{'id':'A1','name':'Ann','city':'Oslo'},{'id':'A2','name':'Bob','city':'Lima'}"),
                call("GET", OBJECT, null));
        write("PUT", OBJECT, "{'id':'A1','name':'Anna','city':'Bergen'}");
        assertEquals(records(200, "{'id':'A1','name':'Anna','city':'Bergen'}"),
                call("GET", "/middleware/services/data/v1/sample/operations/Customer/getbypk?id=A1", null));
        assertEquals(records(200, "{'id':'A2','name':'Bob','city':'Lima'}"), write("DELETE", OBJECT + "?id=A2", null));
        assertEquals(records(200, "{'id':'A1','name':'Anna','city':'Bergen'}"), call("GET", OBJECT, null));
        assertEquals(records(200, "{'id':'A1','name':'Anna','city':'Bergen'}"),
                call("POST", OBJECT, "{}", "X-HTTP-Method-Override", "GET"));

        assertEquals(error(8601, "Object Nope not found in app sample"),
                call("GET", "/middleware/services/data/v1/sample/objects/Nope", null));
        assertEquals(error(8603, "Operation getupdated of object Customer is not mapped to a service"),
                call("GET", "/middleware/services/data/v1/sample/operations/Customer/getupdated", null));
        assertEquals(error(8602, "Method MERGE is not supported on objects"),
                call("POST", OBJECT, "{}", "X-HTTP-Method-Override", "MERGE"));
    }

    @Test
    public void writesWithTheSameRequestCacheIdRunOnce() throws Exception {
        String created = records(201, "{'id':'B1','name':'Cy','city':'Rome'}");
        assertEquals(created, call("POST", OBJECT, "{'id':'B1','name':'Cy','city':'Rome'}", "X-Kony-RequestCacheId", RUN + "b"));
        assertEquals(created, call("POST", OBJECT, "{'id':'B1','name':'Cy','city':'Rome'}", "X-Kony-RequestCacheId", RUN + "b"));
        assertEquals(records(201, "{'id':'B2','name':'Di','city':'Rome'}"),
                call("POST", OBJECT, "{'id':'B2','name':'Di','city':'Rome'}", "X-Kony-RequestCacheId", RUN + "c"));
        assertEquals(records(200, "{'id':'B1','name':'Cy','city':'Rome'}"),
                call("GET", "/middleware/services/data/v1/sample/operations/Customer/getbypk?id=B1", null));
        assertEquals(error(8604, "The header X-Kony-RequestCacheId is missing"),
                call("POST", OBJECT, "{'id':'B3','name':'Ed','city':'Oslo'}"));
    }

    @Test
    public void aRunningRequestIsWaitedForAndAStaleOrFailedOneRunsAgain() throws Exception {
        cacheRow(RUN + "running", System.currentTimeMillis(), false);
        assertEquals("{'errmsg':'The request is still in progress','opstatus':8607,'httpStatusCode':200}".replace('\'', '"'),
                call("POST", OBJECT, "{'id':'D1','name':'Fay','city':'Oslo'}", "X-Kony-RequestCacheId", RUN + "running"));
        cacheRow(RUN + "stale", 1L, false);
        assertEquals(records(201, "{'id':'D2','name':'Gus','city':'Oslo'}"),
                call("POST", OBJECT, "{'id':'D2','name':'Gus','city':'Oslo'}", "X-Kony-RequestCacheId", RUN + "stale"));
        cacheRow(RUN + "failed", System.currentTimeMillis(), true);
        String created = records(201, "{'id':'D3','name':'Hal','city':'Oslo'}");
        assertEquals(created, call("POST", OBJECT, "{'id':'D3','name':'Hal','city':'Oslo'}", "X-Kony-RequestCacheId", RUN + "failed"));
        assertEquals(created, call("POST", OBJECT, "{'id':'D3','name':'Hal','city':'Oslo'}", "X-Kony-RequestCacheId", RUN + "failed"));
    }

    @Test
    public void metadataGivesTheObjectsFieldsAndSettings() throws Exception {
        String customer = "{'name':'Customer','key':['id'],'cache_timeout':0,'fields':["
                + "{'name':'id','type':'string','auto_generated':false,'updatable':false,'nullable':false,'creatable':true,'length':10},"
                + "{'name':'name','type':'string','auto_generated':false,'updatable':true,'nullable':false,'creatable':true,'length':60},"
                + "{'name':'city','type':'string','auto_generated':false,'updatable':true,'nullable':true,'creatable':true,'length':40}]}";
        String metadata = "{'offline':'false','uploadCache':'true','objects':[" + customer + "],'opstatus':0,'httpStatusCode':200}";
        assertEquals(metadata.replace('\'', '"'), call("GET", "/middleware/services/metadata/v1/sample", null)
                .replaceFirst(",\\{\"name\":\"Ticket\".*?]}]", "]"));
        assertEquals(metadata.replace('\'', '"'), call("GET", "/middleware/services/metadata/v1/sample/Customer", null));
        assertEquals(error(8005, "App nope version null is not published"),
                call("GET", "/middleware/services/metadata/v1/nope", null));
    }

    @Test
    public void frontendUrlRunsItsServiceWithThePathParams() throws Exception {
        write("POST", OBJECT, "{'id':'E1','name':'Ivy','city':'Kyiv'}");
        write("POST", OBJECT, "{'id':'E2','name':'Jo','city':'Riga'}");
        assertEquals(records(200, "{'id':'E1','name':'Ivy','city':'Kyiv'}"), call("GET", "/middleware/api/customers/E1", null));
        assertEquals(records(200, "{'id':'E2','name':'Jo','city':'Riga'}"), call("GET", "/middleware/api/customers/E2", null));
        assertEquals("{\"opstatus\":8007,\"errmsg\":\"The request names no appID or serviceID\",\"httpStatusCode\":500}",
                call("GET", "/middleware/api/orders/E1", null));
    }

    /** A write of the app, whose upload cache is on: with a request cache id of its own. */
    private static String write(String method, String path, String body) throws Exception {
        return call(method, path, body, "X-Kony-RequestCacheId", UUID.randomUUID().toString());
    }

    private static String call(String method, String path, String body, String... headers) throws Exception {
        HttpURLConnection con = jetty.send(method, path, JSON, body == null ? null : body.replace('\'', '"'), headers);
        return WebAppJetty.read(con);
    }

    private static String records(int status, String records) {
        return ("{'httpStatusCode':" + status + ",'opstatus':0,'records':[" + records + "]}").replace('\'', '"');
    }

    private static String error(int opstatus, String errmsg) {
        return "{\"opstatus\":" + opstatus + ",\"errmsg\":\"" + errmsg + "\",\"httpStatusCode\":500}";
    }

    private static void cacheRow(String cacheId, long firstHitTime, boolean error) throws Exception {
        try (Connection con = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
                PreparedStatement ps = con.prepareStatement(
                        "INSERT INTO uploadrequestcache (cache_id, response, is_error, first_hit_time) VALUES (?, ?, ?, ?)")) {
            ps.setString(1, cacheId);
            ps.setString(2, error ? "The backend failed" : null);
            ps.setBoolean(3, error);
            ps.setLong(4, firstHitTime);
            ps.executeUpdate();
        }
    }
}
