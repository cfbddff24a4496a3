/*
 * Starts the web app in Jetty once for the class, waits until the timer has loaded version 1.0 of
 * app "sample", and from then on collects the info-level messages of DataAdapterEventNotifier.
 * Tests post forms to the sample services and compare exact JSON bodies, including error bodies
 * that carry an opstatus and HTTP status 500. One test calls RulesUtils.executeRule directly on a
 * Result. The events list is shared by all tests, so the size check assumes that no other test has
 * raised such an event first.
 */
package com.solvavo.middleware.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solvavo.middleware.connectors.rules.RulesUtils;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.registry.vo.Service;
import com.wellato.adapter.event.DataAdapterEventNotifier;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sample app's post-processed and orchestrated services over HTTP, then the
 * rules and the error paths.
 */
public class PostProcessingAndPoolerTest {

    private static List<String> events;
    private static WebAppJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        jetty = new WebAppJetty("/middleware", "true");
        WebAppJetty.awaitApp("sample");
        // Collecting starts only after the app is loaded, so events logged while the app starts
        // are not counted.
        events = WebAppJetty.messagesOf(DataAdapterEventNotifier.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    @Test
    public void postProcessorsChangeTheResultAndRaiseTheirEvent() throws Exception {
        assertEquals("{\"sum\":5,\"twice\":10,\"params\":2,\"size\":\"big\"}", post("total", "a=2&b=3&limit=4"));
        // Only the one successful post-processed call raises an event; the failing nopost call
        // comes after this check.
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("Event {\"type\":\"PostProcessorOutput\",\"serviceId\":\"total\""));
        assertTrue(events.get(0), events.get(0).endsWith("\"result\":{\"sum\":5,\"twice\":10,\"params\":2,\"size\":\"big\"}}}}"));
        // The post-processor class cannot be loaded, so opstatus 8004 replaces the service's
        // result.
        assertEquals("{\"opstatus\":8004,\"errmsg\":\"Unable to load class sample.Nope of service nopost\","
                + "\"httpStatusCode\":500}", post("nopost", "a=2&b=3"));
    }

    @Test
    public void servicesRunAtOnceWithResultsInOrder() throws Exception {
        // Each service's result sits in an array under its service id, and one form supplies the
        // params for both services.
        assertEquals("{\"add\":[{\"sum\":5}],\"greet\":[{\"greeting\":\"hi Ann\"}]}",
                post("addandgreet", "a=2&b=3&greeting=hi&name=Ann"));
        // One member whose config holds no JavaScript fails the whole call with 8013.
        assertEquals("{\"opstatus\":8013,\"errmsg\":\"The service config holds no JavaScript\",\"httpStatusCode\":500}",
                post("addandblank", "a=2&b=3"));
    }

    @Test
    public void rulesAndErrorPaths() throws Exception {
        Result result = new Result();
        result.setParam(new Param("sum", "10"));
        result.setParam(new Param("name", "Ann"));
        // Rules are separated by ";" or a newline, and ${limit} comes from the second map. Traced:
        // 10 > 9 gives size=big; 10 > 20 is false, so no over; name == Ann gives agent=t1; nope is
        // unset, so != x holds; "Ann" < "B" gives early.
        RulesUtils.executeRule(new Service(), "if sum > 9 then size = big;if sum > ${limit} then over = ${limit}\n"
                + "if name == Ann then agent = ${User-Agent}; if nope != x then none = yes; if name < B then early = yes",
                Map.of("User-Agent", "t1"), Map.of("limit", "20"), null, null, result);
        // New params follow the existing ones, in rule order.
        assertEquals("[sum=10, name=Ann, size=big, agent=t1, none=yes, early=yes]", result.getParamList().stream()
                .map(p -> p.getName() + "=" + p.getValue()).collect(java.util.stream.Collectors.toList()).toString());
        assertThrows(IllegalArgumentException.class,
                () -> RulesUtils.executeRule(new Service(), "sum > 4", Map.of(), Map.of(), null, null, result));
        // Inside a service, the same exception is wrapped into opstatus 8030 with its text.
        assertEquals("{\"opstatus\":8030,\"errmsg\":\"Rules Post Processor of service badrule failed: "
                + "java.lang.IllegalArgumentException: Rule 'sum > 4' of service badrule is not 'if <param> <op> <value> "
                + "then <param> = <value>'\",\"httpStatusCode\":500}", post("badrule", "a=2&b=3"));
    }

    private static String post(String serviceId, String form) throws Exception {
        return jetty.post("/middleware/services/sample/" + serviceId, form);
    }
}
