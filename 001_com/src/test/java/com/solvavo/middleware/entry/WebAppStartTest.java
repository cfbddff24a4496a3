/*
 * Starts the web app once as the services web app, collecting EventController's log messages
 * before the start so that the subscriber registration logged during startup is caught. The tests
 * check that log line, wait for the timer to load the sample app and then read the app cache, and
 * fetch pages through MWServlet. The last test checks the order of the two filters nested in this
 * class, which carry IntegrationCustomFilter annotations and which the test expects the app to
 * pick up. Both filters share one header-tagging routine, and the subclass changes only the tag it
 * appends.
 */
package com.solvavo.middleware.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.api.events.impl.EventController;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.solvavo.middleware.servlet.filters.IntegrationCustomFilter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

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
 * The web app started as the services web app: the event subscribers are found, the timer loads the
 * published apps into the app cache, and MWServlet serves static pages.
 */
public class WebAppStartTest {

    private static List<String> subscriberLog;
    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        // This must run before the constructor, or the startup messages would already be gone.
        subscriberLog = WebAppJetty.messagesOf(EventController.class);
        jetty = new WebAppJetty("/middleware", "true");
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    @Test
    public void startFindsTheEventSubscribers() {
        assertTrue(subscriberLog.toString(), subscriberLog.contains(
                "Event subscriber com.solvavo.middleware.appservices.workflow.WorkflowController registered"));
    }

    @Test
    public void publishedAppIsServedFromTheAppCache() throws Exception {
        // The timer loads apps asynchronously, so reading the cache earlier could find nothing.
        WebAppJetty.awaitApp("sample");
        AppVersion sample = new AppVersion("sample", "1.0");
        AppCache cache = KonyAppCache.getInstance();
        ApplicationMetadata app = cache.getAppMetadata(sample);
        assertEquals("scraper", cache.getAppMetadata(new AppVersion("swa", "1.0"))
                .getServiceMetadata("flightbill_new").getService().getServiceType());
        assertEquals("javascript", app.getServiceMetadata("greet").getService().getServiceType());
        // An unknown service or an unknown app gives null, not an exception.
        assertNull(app.getServiceMetadata("nope"));
        assertNull(cache.getAppMetadata(new AppVersion("missing", "1.0")));
    }

    @Test
    public void htmlPagesComeFromTheWebAppRoot() throws Exception {
        // The extra "any" segment does not change the file served: help.html comes from the web
        // app root.
        HttpURLConnection page = open("/middleware/any/help.html");
        assertEquals(200, page.getResponseCode());
        assertTrue(WebAppJetty.read(page).contains("<h1>Help</h1>"));
        HttpURLConnection missing = open("/middleware/nope.html");
        // A missing page answers 404 with a fixed plain-text body.
        assertEquals(404, missing.getResponseCode());
        assertEquals("Sorry the page you are looking for does not exist.", WebAppJetty.read(missing));
    }

    @Test
    public void discoveredFiltersRunInOrderForTheirRequests() throws Exception {
        // An .html request matches both filters: order 5 writes "5", then order 10 appends ",10".
        // A request to "/middleware/any" matches only the servlet-named filter.
        assertEquals("5,10", open("/middleware/any/help.html").getHeaderField("X-Filter"));
        assertEquals("10", open("/middleware/any").getHeaderField("X-Filter"));
    }

    /** Tags the response; runs for MWServlet's requests. */
    @IntegrationCustomFilter(filterOrder = 10, servletNames = "MWServlet")
    public static class TagTenFilter implements Filter {

        @Override
        public void init(FilterConfig filterConfig) {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            HttpServletResponse http = (HttpServletResponse) response;
            // A null header means no earlier filter has tagged this response.
            String tags = http.getHeader("X-Filter");
            // The header is set before the chain runs, while the response is still uncommitted.
            http.setHeader("X-Filter", tags == null ? tag() : tags + "," + tag());
            chain.doFilter(request, response);
        }

        /**
         * Package-private, so the subclass can override it and reuse doFilter.
         */
        String tag() {
            return "10";
        }

        @Override
        public void destroy() {
        }
    }

    /** Tags the response; runs for .html requests only, before the other. */
    @IntegrationCustomFilter(filterOrder = 5, urlPatterns = "*.html")
    public static class TagFiveFilter extends TagTenFilter {

        @Override
        String tag() {
            return "5";
        }
    }

    private static HttpURLConnection open(String path) throws Exception {
        // A null body means send writes no body and sets no Content-Type.
        return jetty.send("GET", path, null, null);
    }
}
