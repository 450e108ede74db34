package com.garmerel.agent.util;

/**
 * Splits received data into frames.
 */
public interface FrameParser {

    /**
     * Extracts a frame from an ever-increasing buffer of incoming data.
     *
     * @param receiveBuffer a buffer with data received from the socket
     */
    byte[] extractFrame(ReceiveBuffer receiveBuffer);

}
