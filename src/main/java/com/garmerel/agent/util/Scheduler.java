package com.garmerel.agent.util;

import java.io.Closeable;

/**
 * Closeable so it works in try-with-resources; TimerScheduler's close just stops it.
 */
public interface Scheduler extends Closeable {

    void schedule(int millis);

    void stop();

}
