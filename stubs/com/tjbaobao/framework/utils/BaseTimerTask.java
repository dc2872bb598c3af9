// Replacement for the tjbaobao framework (not served), written from the project's calls: a task
// that a subclass fills in with run(), started on a timer thread once or at a fixed period, and
// stopped and started again as often as needed.
package com.tjbaobao.framework.utils;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseTimerTask implements Runnable {
    private Timer timer;
    private long delay = 0;
    /** Zero runs the task once. */
    private long period = 0;

    /** Starts again with the delay and period of the last start (at first: at once, one run). */
    public void startTimer() {
        startTimer(delay, period);
    }

    public synchronized void startTimer(long delay, long period) {
        stopTimer();
        this.delay = delay;
        this.period = period;
        timer = new Timer(getClass().getSimpleName(), true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                BaseTimerTask.this.run();
            }
        };
        if (period > 0) {
            timer.schedule(task, delay, period);
        } else {
            timer.schedule(task, delay);
        }
    }

    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public abstract void run();
}
