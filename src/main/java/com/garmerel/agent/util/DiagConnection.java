package com.garmerel.agent.util;

import java.net.InetSocketAddress;

/** Common interface of Connection implementations. */
public interface DiagConnection {

    /**
     * Interface fields, so implicitly public static final and shared by every implementation.
     */
    int CONNECT_TIMEOUT = 1000;
    int READ_TIMEOUT = 1000;
    int WRITE_TIMEOUT = 1000;

    FrameList sendRequest(DiagFrame frame);

    /**
     * Send a request and receive a single response.
     *
     * @param frame Request frame
     * @param receiveTimeout receive timeout
     * @return Single response frame
     */
    DiagFrame sendAndReceive(DiagFrame frame, int receiveTimeout);

    /**
     * Send a request and receive a single response, repeating the receive when the timeout is hit.
     *
     * @param frame Request frame
     * @param receiveTimeout receive timeout
     * @param timeoutRetries # of times to repeat receiving when receive timeout is hit
     * @return Single response frame
     */
    DiagFrame sendAndReceiveWithTimeout(DiagFrame frame, int receiveTimeout, int timeoutRetries);

    /**
     * Like {@link #sendAndReceiveWithTimeout(DiagFrame, int, int)}, but returns
     * a {@link PendingFrame}, which also reports the amount of pending responses.
     *
     * @param frame Request frame
     * @param receiveTimeout receive timeout
     * @param timeoutRetries # of times to repeat receiving when receive timeout is hit
     * @return Pending frame, which may be final response or last in series of "Pending" responses
     */
    PendingFrame sendAndReceivePending(DiagFrame frame, int receiveTimeout, int timeoutRetries);

    /**
     * Starts sending keep-alive frames at a fixed interval.
     * @param interval in ms
     * @return true once started
     */
    boolean startKeepAlive(long interval);

    /**
     * Stops sending keep-alive frames.
     * @return true once stopped
     */
    boolean stopKeepAlive();

    /**
     * Takes long values while the defaults above are int; they widen without loss.
     */
    void setTimeouts(long readTimeout, long writeTimeout);

    /**
     * @return The status text that the interface reports.
     */
    String getStatusText();

    /** Reset the connection. */
    void reset();

    /** Prepare a frame for sending. */
    DiagFrame buildFrame(byte targetAddress, OutgoingMessage message, boolean functional);

    /**
     * @return true if disconnected
     */
    boolean isDisconnected();

    /**
     * @return the connection type
     */
    GatewayConfig.ConnectionType getType();

    /**
     * @return the connection security
     */
    boolean isSecure();

    /**
     * Host and port of the peer as an InetSocketAddress.
     */
    InetSocketAddress getRemoteAddress();
}
