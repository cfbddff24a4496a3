package com.solvavo.middleware.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A scheduled timer with its task.
 */
public class KonyTimerBean {

    private final Timer timer;
    private final AbstractKonyTimer timerTask;

    /** Pairs the timer with its task. */
    public KonyTimerBean(Timer timer, AbstractKonyTimer timerTask) {
        this.timer = timer;
        this.timerTask = timerTask;
    }

    public Timer getTimer() {
        return timer;
    }

    public TimerTask getTimerTask() {
        return timerTask;
    }
}
