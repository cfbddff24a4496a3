package com.solvavo.middleware.api.events;

import static com.solvavo.middleware.entry.WebAppJetty.await;
import static org.junit.Assert.assertEquals;

import com.solvavo.middleware.api.events.impl.EventController;
import com.solvavo.middleware.entry.WebAppJetty;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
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

/** Events over the running web app: raised by HTTP (job 1) and streamed over a websocket (job 2). */
public class EventsTest {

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
        assertEquals(Map.of("id", 1L, "tags", List.of("x")), received("A events/a").get(0).getData());
        assertEquals(200, raise("{\"topic\":\"events/b\",\"data\":7}"));
        await(() -> received("B events/b").size() == 1);
        assertEquals(7L, received("B events/b").get(0).getData());
        assertEquals(1, received("A events/a").size());
        assertEquals(0, received("A events/b").size() + received("B events/a").size());

        assertEquals(400, raise("[1,2]"));
        assertEquals(400, raise("not json"));
        assertEquals(List.of("Error occurred while raising events from EventsServlet.",
                "Error occurred while raising events from EventsServlet."), errors);
    }

    @Test
    public void subscribedClientGetsTheEventsOfItsTopic() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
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
        client.getBasicRemote().sendText("{\"topics\":[\"stream/a\"]}");
        await(() -> !EventController.getInstance().getSessions("stream/a").isEmpty());

        assertEquals(200, raise("{\"topic\":\"stream/b\",\"data\":1}"));
        await(() -> received("B stream/b").size() == 1
                && received("B stream/b").get(0).getStatus() == EventStatus.PROCESSED);
        assertEquals(200, raise("{\"topic\":\"stream/a\",\"data\":{\"id\":2}}"));
        await(() -> messages.size() == 1);
        assertEquals("{\"topic\":\"stream/a\",\"type\":null,\"producer\":null,\"data\":{\"id\":2},\"metadata\":{}}",
                messages.get(0));

        client.close();
        await(() -> EventController.getInstance().getSessions("stream/a").isEmpty());
        assertEquals(200, raise("{\"topic\":\"stream/a\",\"data\":3}"));
        await(() -> received("A stream/a").size() == 2
                && received("A stream/a").get(1).getStatus() == EventStatus.PROCESSED);
        assertEquals(1, received("A stream/a").get(1).getMonitoringData().getSubscriberCount());
        assertEquals(1, messages.size());
    }

    private static List<EventData> received(String key) {
        return RECEIVED.getOrDefault(key, Collections.emptyList());
    }

    private static int raise(String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(jetty.baseUrl() + "/middleware/ServerEvents/Raise")
                .openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return con.getResponseCode();
    }
}
