package com.garmerel.agent.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * A channel that sends frames and passes received data to a listener.
 */
public interface DataLink extends Closeable {
    /**
     * Sends a frame.
     * @param data to send
     * @return time sent
     */
    long send(byte[] data) throws IOException;

    /**
     * Sends a keep-alive frame; TimerScheduler calls this at a fixed interval.
     */
    void sendKeepAlive();

    /**
     * Sets the receive-handler.
     */
    void setReceiver(ReceivedListener listener);
}
