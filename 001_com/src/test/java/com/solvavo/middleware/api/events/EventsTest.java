/*
 * Runs the web app in an embedded Jetty once for the class and checks the event paths end to end.
 * JSON posted to the raise endpoint reaches the subscribers of its topic, and a websocket client
 * on the stream endpoint gets only the topics it subscribed to. Service calls raise their
 * configured pre and post events. TopicA and TopicB record into RECEIVED under keys made of their
 * letter and the topic, so a test can tell which subscriber saw which topic. Delivery is
 * asynchronous, so the tests poll with await.
 */
package com.solvavo.middleware.api.events;

import static com.solvavo.middleware.entry.WebAppJetty.await;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvavo.middleware.api.events.impl.EventController;
import com.solvavo.middleware.entry.WebAppJetty;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Events over the running web app: raised by HTTP, streamed over a websocket and raised around
 * service calls.
 */
public class EventsTest {

    /**
     * Keys look like "A events/a". A concurrent map with copy-on-write lists, because delivery
     * threads write while the test thread reads.
     */
    private static final Map<String, List<EventData>> RECEIVED = new ConcurrentHashMap<>();
    private static List<String> errors;
    private static WebAppJetty jetty;

    /** Subscriber of the "a" topics. */
    @IntegrationEventSubscriber(topics = {"events/a", "stream/a"})
    public static class TopicA implements EventSubscriber {
        @Override
        public void onEvent(EventData eventData) {
            RECEIVED.computeIfAbsent("A " + eventData.getTopic(), k -> new CopyOnWriteArrayList<>()).add(eventData);
        }
    }

    /** Subscriber of the "b" topics. */
    @IntegrationEventSubscriber(topics = {"events/b", "stream/b"})
    public static class TopicB implements EventSubscriber {
        @Override
        public void onEvent(EventData eventData) {
            RECEIVED.computeIfAbsent("B " + eventData.getTopic(), k -> new CopyOnWriteArrayList<>()).add(eventData);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        jetty = new WebAppJetty("/middleware", "true");
        // Captures EventsServlet's log messages; the first test expects exactly one error line.
        errors = WebAppJetty.messagesOf(EventsServlet.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    @Test
    public void raisedEventsReachTheSubscribersOfTheirTopic() throws Exception {
        assertEquals(200, raise("{\"topic\":\"events/a\",\"data\":{\"id\":1,\"tags\":[\"x\"]}}"));
        await(() -> received("A events/a").size() == 1);
        // Raised JSON arrives with numbers as Long (1 becomes 1L) and arrays as lists.
        assertEquals(Map.of("id", 1L, "tags", List.of("x")), received("A events/a").get(0).getData());
        assertEquals(200, raise("{\"topic\":\"events/b\",\"data\":7}"));
        await(() -> received("B events/b").size() == 1);
        assertEquals(7L, received("B events/b").get(0).getData());
        // Each topic reached only its own subscriber: A got one event, and no cross-topic keys
        // exist.
        assertEquals(1, received("A events/a").size());
        assertEquals(0, received("A events/b").size() + received("B events/a").size());

        // A JSON array is not an event object, so the endpoint answers 400 and logs the single
        // error.
        assertEquals(400, raise("[1,2]"));
        assertEquals(List.of("Error occurred while raising events from EventsServlet."), errors);
    }

    @Test
    public void subscribedClientGetsTheEventsOfItsTopic() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        Session client = connect(messages, "{\"topics\":[\"stream/a\"]}");
        // Waits for the server to list the session under the topic; raising earlier could miss the
        // client.
        await(() -> !EventController.getInstance().getSessions("stream/a").isEmpty());

        // Raises the unsubscribed topic first and waits until it is fully processed, so the single
        // message later shows that stream/b was not streamed.
        assertEquals(200, raise("{\"topic\":\"stream/b\",\"data\":1}"));
        await(() -> received("B stream/b").size() == 1
                && received("B stream/b").get(0).getStatus() == EventStatus.PROCESSED);
        assertEquals(200, raise("{\"topic\":\"stream/a\",\"data\":{\"id\":2}}"));
        await(() -> messages.size() == 1);
        // A raised event streams with null type and producer and empty metadata.
        assertEquals("{\"topic\":\"stream/a\",\"type\":null,\"producer\":null,\"data\":{\"id\":2},\"metadata\":{}}",
                messages.get(0));

        client.close();
        // After close, the server drops the session before the next raise.
        await(() -> EventController.getInstance().getSessions("stream/a").isEmpty());
        assertEquals(200, raise("{\"topic\":\"stream/a\",\"data\":3}"));
        await(() -> received("A stream/a").size() == 2
                && received("A stream/a").get(1).getStatus() == EventStatus.PROCESSED);
        // Only TopicA is counted for the event raised after the client left.
        assertEquals(1, received("A stream/a").get(1).getMonitoringData().getSubscriberCount());
        // The closed client got nothing more.
        assertEquals(1, messages.size());
    }

    /** The topics of a service's config get its request before and its response after the call. */
    @Test
    public void serviceCallsRaiseTheirConfiguredEvents() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        // The subscription adds a blank and an empty topic alongside the three service topics.
        Session client = connect(messages, "{\"topics\":[\"greetings/pre\",\"audit/pre\",\"greetings/post\",\" \",\"\"]}");
        // Waits until the session is listed under the empty topic, the last one in the
        // subscription.
        await(() -> !EventController.getInstance().getSessions("").isEmpty());
        // Blank topics raise nothing: an event on " " or "" would reach the client first.
        assertEquals("{\"greeting\":\"hi Ann\"}", jetty.post("/middleware/services/sample/greetquiet", "greeting=hi&name=Ann"));
        // The query parameter and X-Trace header are added so that the pre event's metadata can be
        // checked.
        assertEquals("{\"greeting\":\"hi Ann\"}", WebAppJetty.read(jetty.send("POST",
                "/middleware/services/sample/greetevents?lang=en", WebAppJetty.FORM, "greeting=hi&name=Ann", "X-Trace", "t1")));
        // At least three messages, one per configured topic; the key-set check below catches any
        // extra topic.
        await(() -> messages.size() >= 3);
        client.close();
        Map<String, JsonObject> events = new HashMap<>();
        // Indexes the messages by topic, so a repeated topic would overwrite the earlier one.
        messages.forEach(m -> events.put(JsonParser.parseString(m).getAsJsonObject().get("topic").getAsString(),
                JsonParser.parseString(m).getAsJsonObject()));
        assertEquals(Set.of("greetings/pre", "audit/pre", "greetings/post"), events.keySet());

        JsonObject pre = events.get("greetings/pre");
        JsonObject audit = events.get("audit/pre");
        // Two pre topics of one call carry identical data and metadata.
        assertEquals(pre.get("data") + " " + pre.get("metadata"), audit.get("data") + " " + audit.get("metadata"));
        // The pre data merges the query parameter lang with the form parameters.
        assertEquals("IntegrationService-Pre greetevents {\"lang\":\"en\",\"greeting\":\"hi\",\"name\":\"Ann\"}",
                pre.get("type").getAsString() + " " + pre.get("producer").getAsString() + " " + pre.get("data"));
        JsonObject metadata = pre.getAsJsonObject("metadata");
        // Removes the headers before comparing the rest, keeping only the traced header under
        // test.
        assertEquals("t1", metadata.remove("headers").getAsJsonObject().get("X-Trace").getAsString());
        assertEquals("{\"serviceId\":\"sample\",\"operationId\":\"greetevents\",\"serviceVersion\":\"1.0\",\"requestUrl\":\""
                + jetty.baseUrl() + "/middleware/services/sample/greetevents\",\"queryParams\":{\"lang\":\"en\"}}", metadata.toString());

        JsonObject post = events.get("greetings/post");
        metadata = post.getAsJsonObject("metadata");
        // The post data is the response body as a string, not a parsed object.
        assertEquals("IntegrationService-Post greetevents {\"greeting\":\"hi Ann\"}",
                post.get("type").getAsString() + " " + post.get("producer").getAsString() + " " + post.get("data").getAsString());
        assertEquals("application/json;charset=utf-8",
                metadata.remove("headers").getAsJsonObject().get("Content-Type").getAsString());
        // The post metadata has no requestUrl or queryParams, unlike the pre metadata.
        assertEquals("{\"serviceId\":\"sample\",\"operationId\":\"greetevents\",\"serviceVersion\":\"1.0\"}", metadata.toString());
    }

    /** @return a websocket client of the event stream that sent the subscription and keeps what arrives */
    private Session connect(List<String> messages, String subscription) throws Exception {
        // The stream URL is the base URL with http replaced by ws.
        Session client = ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
            @Override
            public void onOpen(Session session, EndpointConfig config) {
                session.addMessageHandler(new MessageHandler.Whole<String>() {
                    @Override
                    public void onMessage(String message) {
                        messages.add(message);
                    }
                });
            }
        }, ClientEndpointConfig.Builder.create().build(),
                URI.create(jetty.baseUrl().replace("http:", "ws:") + "/middleware/ServerEvents/Stream"));
        // The topics come from this first text message, so callers poll getSessions before
        // raising.
        client.getBasicRemote().sendText(subscription);
        return client;
    }

    private static List<EventData> received(String key) {
        // An empty list when no event of that key arrived, which the size checks rely on.
        return RECEIVED.getOrDefault(key, Collections.emptyList());
    }

    private static int raise(String body) throws Exception {
        // Returns only the HTTP status code; the raise tests check 200 or 400.
        return jetty.send("POST", "/middleware/ServerEvents/Raise", "application/json", body).getResponseCode();
    }
}
