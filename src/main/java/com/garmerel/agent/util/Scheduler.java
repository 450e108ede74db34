package com.garmerel.agent.util;

import java.io.Closeable;

/**
 * Closeable so it works in try-with-resources; TimerScheduler's close stops it and ends its timer thread.
 */
public interface Scheduler extends Closeable {

    void schedule(int millis);

    void stop();

}
