/*
 * Drives the notifier from EventController with one delivery thread, so events wait behind each
 * other. A Holding subscriber blocks that thread, which lets the first test see an event stay
 * QUEUED and then measure its wait. The second test reads the timer class's log lines, captured
 * once before the tests. All subscribers share the static SEEN list and HOLD latch, and the latch
 * can be released only once for the whole class.
 */
package com.solvavo.middleware.api.events;

import static com.solvavo.middleware.entry.WebAppJetty.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.middleware.api.events.impl.EventController;
import com.solvavo.middleware.entry.WebAppJetty;
import com.wellato.mobilefabric.timer.event.FabricEventTimer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The notifier's rules (states in order off the caller's thread, a failing subscriber) and the
 * event timing, with one delivery thread.
 */
public class EventNotifierTest {

    /**
     * Copy-on-write because subscribers add from the delivery thread while the test thread reads.
     */
    private static final List<String> SEEN = new CopyOnWriteArrayList<>();
    private static List<String> times;
    /**
     * Count 1: the first test releases it once, and after that Holding returns at once.
     */
    private static final CountDownLatch HOLD = new CountDownLatch(1);

    /** Fails on each event. */
    @IntegrationEventSubscriber(topics = "rules/t")
    public static class Failing implements EventSubscriber {
        @Override
        public void onEvent(EventData eventData) {
            SEEN.add("failing " + eventData.getStatus());
            throw new IllegalStateException("subscriber fails");
        }
    }

    /** Notes each event. */
    @IntegrationEventSubscriber(topics = {"rules/t", "timing/t"})
    public static class Recording implements EventSubscriber {
        @Override
        public void onEvent(EventData eventData) {
            SEEN.add("recording " + eventData.getStatus());
        }
    }

    /** Keeps the delivery thread until released. */
    @IntegrationEventSubscriber(topics = "rules/hold")
    public static class Holding implements EventSubscriber {
        @Override
        public void onEvent(EventData eventData) {
            try {
                HOLD.await();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the thread's owner instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
    }

    @BeforeClass
    public static void oneDeliveryThread() {
        // With a single thread, a blocked subscriber holds back every later event, which the
        // QUEUED and wait-time checks depend on.
        System.setProperty("KONY_SERVER_WORKFLOW_THREAD_COUNT", "1");
        times = WebAppJetty.messagesOf(FabricEventTimer.class);
    }

    @Test
    public void statesInOrderAndAFailingSubscriberStopsNoOther() throws Exception {
        EventData held = new EventData("rules/hold", null);
        notify(held);
        // Waits until the held event occupies the only thread before the next event is sent.
        await(() -> held.getStatus() == EventStatus.PROCESSING);
        EventData event = new EventData("rules/t", "x");
        notify(event);
        assertEquals(EventStatus.QUEUED, event.getStatus());
        // Keeps the event queued for at least 100 ms so the wait-time check below can hold.
        Thread.sleep(100);
        HOLD.countDown();
        await(() -> event.getStatus() == EventStatus.FAILED_TO_NOTIFY);
        assertEquals(EventStatus.PROCESSED, held.getStatus());
        // The failing subscriber runs first, and its exception does not stop the recording one;
        // both see the status PROCESSING.
        assertEquals(List.of("failing PROCESSING", "recording PROCESSING"), SEEN);
        assertEquals(2, event.getMonitoringData().getSubscriberCount());
        // One error out of two subscribers is what leaves the event FAILED_TO_NOTIFY instead of
        // PROCESSED.
        assertEquals(1, event.getMonitoringData().getSubscriberErrorCount());
        assertTrue(event.getMonitoringData().getWaitTimeInMilliseconds() >= 100);
    }

    @Test
    public void queueAndProcessTimesReachTheTimerWhenMeasuring() throws Exception {
        EventData event = new EventData("timing/t", 1);
        notify(event);
        // A measured event logs two lines, queue time and then process time.
        await(() -> timesOf("timing/t").size() == 2);
        List<String> logged = timesOf("timing/t");
        assertTrue(logged.get(0), logged.get(0).matches("Event queue time timing/t_PROCESSING topic timing/t: \\d+ ms"));
        assertTrue(logged.get(1), logged.get(1).matches("Event process time topic timing/t: \\d+ ms \\{.*\\}"));
        assertTrue(logged.get(1), logged.get(1).contains("event_type=Custom")
                && logged.get(1).contains("subscribers_count=1") && logged.get(1).contains("subscribers_error_count=0"));

        // With measurement off, the second event logs nothing and the count stays 2; the finally
        // block clears the property so later tests measure again.
        System.setProperty("KONY_SERVER_PERF_MEASUREMENT", "false");
        try {
            EventData unmeasured = new EventData("timing/t", 2);
            notify(unmeasured);
            await(() -> unmeasured.getStatus() == EventStatus.PROCESSED);
            assertEquals(2, timesOf("timing/t").size());
        } finally {
            System.clearProperty("KONY_SERVER_PERF_MEASUREMENT");
        }
    }

    private static void notify(EventData eventData) {
        EventController.getInstance().getEventNotifier().notify(eventData);
    }

    private static List<String> timesOf(String topic) {
        // Matches "topic X:" so lines of other topics are not counted.
        return times.stream().filter(t -> t.contains("topic " + topic + ":")).collect(Collectors.toList());
    }
}
