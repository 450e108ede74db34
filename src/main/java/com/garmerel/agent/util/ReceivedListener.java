package com.garmerel.agent.util;

/**
 * Receives data from a socket-like channel.
 */
public interface ReceivedListener {
    /**
     * Called when a chunk of data has been received.
     */
    void handleReceived(byte[] data, long timestamp);
}
