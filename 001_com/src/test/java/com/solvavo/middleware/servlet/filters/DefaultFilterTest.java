/*
 * Starts the web app and puts a probe filter after the built-in default filter of MWServlet, at
 * order 45. The probe copies what the default filter left on the request into the X-Probe-Context
 * and X-Probe-Device response headers, so the tests can read it over HTTP. The tests check that
 * service calls, by path or by query params, get a request context, request data and the device
 * request bean. Requests that are not service calls, or that name an app that is not published,
 * still go on to their normal answer.
 */
package com.solvavo.middleware.servlet.filters;

import static org.junit.Assert.assertEquals;

import com.solvavo.middleware.datasourcelogs.DeviceRequestData;
import com.solvavo.middleware.entry.WebAppJetty;
import com.solvavo.middleware.request.builder.RequestContext;
import com.solvavo.middleware.request.parser.RequestData;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The built-in default filter's request attributes, as a later filter of MWServlet reads them,
 * and requests that are no service call going on as before.
 */
public class DefaultFilterTest {

    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        jetty = new WebAppJetty("/middleware", "true");
        WebAppJetty.awaitApp("sample");
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    @Test
    public void serviceCallsGetTheRequestContextDataAndDeviceRequest() throws Exception {
        HttpURLConnection form = jetty.send("POST", "/middleware/services/sample/greet?x=1",
                "application/x-www-form-urlencoded", "greeting=hi&name=Ann");
        assertEquals("{\"greeting\":\"hi Ann\"}", WebAppJetty.read(form));
        // App, API version, service id from the context and from the request data, then whether
        // the app cache, metrics bean and cache director are all present.
        assertEquals("sample 1.0 greet greet true", form.getHeaderField("X-Probe-Context"));
        // The query params hold only x=1, while the body map merges the query params with the form
        // fields; bodyAsJson stays null for a form.
        assertEquals("/middleware/services/sample/greet {x=1} {x=1, greeting=hi, name=Ann} null",
                form.getHeaderField("X-Probe-Device"));

        // Here the app and service come from query params and the version from a header, on a path
        // that names neither.
        HttpURLConnection json = jetty.send("POST", "/middleware/any?appID=sample&serviceID=greet",
                "application/json", "{\"greeting\":\"hey\",\"name\":\"Cy\"}", "X-Kony-API-Version", "1.0");
        assertEquals("{\"greeting\":\"hey Cy\"}", WebAppJetty.read(json));
        assertEquals("sample 1.0 greet greet true", json.getHeaderField("X-Probe-Context"));
        // For a JSON body it is the other way round: the body map is null and bodyAsJson holds the
        // raw text.
        assertEquals("/middleware/any {appID=sample, serviceID=greet} null {\"greeting\":\"hey\",\"name\":\"Cy\"}",
                json.getHeaderField("X-Probe-Device"));
    }

    @Test
    public void otherRequestsGoOnWithoutARequestContext() throws Exception {
        HttpURLConnection page = jetty.send("GET", "/middleware/any/help.html", null, null);
        // The 200 also shows that the device bean is set for a plain page, because the probe reads
        // it without a null check.
        assertEquals(200, page.getResponseCode());
        assertEquals("none", page.getHeaderField("X-Probe-Context"));
        HttpURLConnection unknown = jetty.send("POST", "/middleware/services/nope/greet", "text/plain", "");
        assertEquals("{\"opstatus\":8005,\"errmsg\":\"App nope version null is not published\",\"httpStatusCode\":500}",
                WebAppJetty.read(unknown));
        // An unpublished app still gets a context with a null version before the call fails with
        // opstatus 8005.
        assertEquals("nope null greet greet true", unknown.getHeaderField("X-Probe-Context"));
    }

    /** Tells in headers what the default filter left on the request. */
    @IntegrationCustomFilter(filterOrder = 45, servletNames = "MWServlet")
    public static class ProbeFilter implements Filter {

        @Override
        public void init(FilterConfig filterConfig) {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            HttpServletResponse http = (HttpServletResponse) response;
            RequestContext context = (RequestContext) request.getAttribute("requestcontext");
            RequestData data = (RequestData) request.getAttribute("requestdata");
            http.setHeader("X-Probe-Context", context == null ? "none"
                    : String.join(" ", context.getAppId(), context.getApiVersion(), context.getServiceId(),
                            data.getServiceId(), String.valueOf(context.getAppCache() != null
                                    && request.getAttribute("metricsBean") != null
                                    && request.getAttribute("cacheDirector") != null)));
            DeviceRequestData device = (DeviceRequestData) request.getAttribute("DeviceReqLogBean");
            // Strips the scheme and host, so the header does not depend on the server's port.
            http.setHeader("X-Probe-Device", device.getRequestUrl().replaceFirst("http://[^/]*", "") + " "
                    + device.getQueryParams() + " " + device.getBody() + " " + device.getBodyAsJson());
            // Passes the request on, so the service still answers after the headers are set.
            chain.doFilter(request, response);
        }

        @Override
        public void destroy() {
        }
    }
}
