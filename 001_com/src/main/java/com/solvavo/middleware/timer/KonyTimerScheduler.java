/*
 * Keeps a process-wide registry of named timers. scheduleTimer starts a new java.util.Timer that
 * runs the given task with a delay and period from TimerProperties and records it by name;
 * stopTimer looks that name up and cancels both the Timer and its task.
 */
package com.solvavo.middleware.timer;

import com.solvavo.middleware.common.TimerProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class KonyTimerScheduler {

    private static final Logger LOGGER = LogManager.getLogger(KonyTimerScheduler.class);
    /**
     * Created lazily on the first getInstance call and kept for the life of the class.
     */
    private static KonyTimerScheduler konyTimerScheduler;

    /**
     * Entries are never removed, so a stopped timer stays in the map until the same name is
     * scheduled again.
     */
    private final Map<String, KonyTimerBean> timerBeanMap = new HashMap<>();

    private KonyTimerScheduler() {
        // Intentionally Left Blank
    }

    public static KonyTimerScheduler getInstance() {

        if (null == konyTimerScheduler) {
            LOGGER.debug("Creating new instance of KonyTimerScheduler.");
            konyTimerScheduler = new KonyTimerScheduler();
        }
        return konyTimerScheduler;
    }

    /**
     * Stops a timer task given the task name
     * 
     * @param timerName
     */
    public void stopTimer(String timerName) {
        LOGGER.debug("Stopping timer {}", timerName);

        KonyTimerBean timerBean = timerBeanMap.get(timerName);

        if (null != timerBean) {
            if (null != timerBean.getTimer()) {
                // cancel discards the timer's scheduled tasks without interrupting one already
                // running, and purge drops cancelled tasks from its queue.
                timerBean.getTimer().cancel();
                timerBean.getTimer().purge();
            }

            if (null != timerBean.getTimerTask()) {
                // A cancelled TimerTask cannot be scheduled again, so restarting needs a new timer
                // instance passed to scheduleTimer.
                timerBean.getTimerTask().cancel();
            }
        }
    }

    /**
     * Schedules a timer task with the name specified
     * 
     * @param timerName
     * @param konyBasicTimer
     */

    public void scheduleTimer(String timerName, AbstractKonyTimer konyBasicTimer) {
        // Each call creates its own Timer and thread; the same AbstractKonyTimer cannot be passed
        // twice, since java.util.Timer throws IllegalStateException for a task already scheduled.
        Timer timer = new Timer();

        KonyTimerBean timerBean = new KonyTimerBean(timer, konyBasicTimer);

        konyBasicTimer.setTimerTaskName(timerName);
        // Timer.schedule rejects a negative delay or a period of zero or less.
        long delay = TimerProperties.TIMER_DELAY.getFromConfig();
        long timerPeriod = TimerProperties.TIMER_PERIOD.getFromConfig();

        // Fixed-delay scheduling in milliseconds: the first run waits delay, and each later run is
        // timed from when the previous one actually ran.
        timer.schedule(konyBasicTimer, delay, timerPeriod);
        LOGGER.debug("Started the Scheduler {}", timerName);

        // A second call with the same name replaces the stored bean, and stopTimer then reaches
        // only the newest timer.
        timerBeanMap.put(timerName, timerBean);
    }
}
