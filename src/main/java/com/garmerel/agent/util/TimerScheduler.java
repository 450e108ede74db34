package com.garmerel.agent.util;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs handler.sendKeepAlive repeatedly on one Timer thread named TP-Timer.
 */
public class TimerScheduler implements Scheduler {

    private final static Log log = LogFactory.getLog(TimerScheduler.class);

    private final DataLink handler;
    private final Timer timer = new Timer("TP-Timer");
    private ScheduledTask task = null;

    public TimerScheduler(DataLink handler) {
        this.handler = handler;
    }

	@Override
	public void close() {
		stop();
		// Ends the timer thread, so nothing can be scheduled after close.
		timer.cancel();
	}

	@Override
	public final void schedule(int interval) {
        if (task != null) {
            stop();
        }
        task = new ScheduledTask();
        timer.schedule(task, 0, interval);
    }

    @Override
    public final void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Only the task is cancelled; the timer thread stays for the next schedule.
        timer.purge();
    }

    private final class ScheduledTask extends TimerTask {
        private TimerScheduler owner = TimerScheduler.this;

        private ScheduledTask() {
        }

        @Override
        public final void run() {
            // Any Throwable from sendKeepAlive closes the scheduler so the failure does not repeat every
            // interval.
            try {
                owner.handler.sendKeepAlive();
            } catch (Throwable e) {
                owner.close();
            }
        }
    }
}
