/*
 * Collects responses by time window rather than by matching: a fresh FrameList2 is installed as
 * pendingResponse under lock, the request is sent, the caller sleeps for the full wait time, and
 * the list is then taken and cleared. Meanwhile ResponseListener.onFrame adds every incoming frame
 * to the installed list, so frames arriving outside a window are only logged. sendAndPrepare and
 * waitAndCollect split the same steps in two and must be called in that order.
 */
package com.garmerel.agent.util;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends requests and collects the responses that arrive within a wait time.
 */
public class SyncRequester {
    private static final Log log = LogFactory.getLog(SyncRequester.class);
    private static final Stopwatch.StartTime timeFormatter = Stopwatch.getInstance();
    private final SocketConnection socket;
    private final String endpoint;
    /**
     * Guards pendingResponse between the caller thread and the thread delivering frames.
     */
    private final Object lock = new Object();

    /**
     * Null whenever no wait window is open.
     */
    private FrameList2 pendingResponse = null;

    private ExecutorService executor;

    private SyncRequester(InetAddress host, int port, ExecutorService executor) {
        socket = new ResponseListener(host, port);
        socket.connect();
        endpoint = socket.getDescription();
        this.executor = executor;
    }


    /**
     * Always sleeps the full timeoutMs; for example with 500 ms, every frame received in the 500
     * ms after sending is returned, even if the first came at once.
     */
    private synchronized FrameList2 sendAndWait(byte[] req, int timeoutMs) {
        FrameList2 ret = new FrameList2();
        synchronized (lock) {
            pendingResponse = ret;
        }
        send(req);
        sleepMs(timeoutMs);
        synchronized (lock) {
            ret = pendingResponse;
            pendingResponse = null;
        }
        return ret;
    }

    private void send(byte[] buf) {
        socket.sendSafely(buf);
        log.info("sent " + HexUtil.toHexRange(buf, 0, -1, "") + " " + endpoint + " " + timeFormatter);
    }

    private void sendAndPrepare(byte[] buf) {
        FrameList2 ret = new FrameList2();
        synchronized (lock) {
            pendingResponse = ret;
        }
        if (buf != null) {
            send(buf);
        }
    }

    /**
     * Returns null if no window was opened by sendAndPrepare first.
     */
    private synchronized FrameList2 waitAndCollect(int timeoutMs) {
        FrameList2 ret;
        sleepMs(timeoutMs);
        synchronized (lock) {
            ret = pendingResponse;
            pendingResponse = null;
        }
        return ret;
    }

    private SocketConnection getSocket() {
        return socket;
    }

    private static final void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    class ResponseListener extends SocketConnection {
        private SyncRequester owner;

        private ResponseListener(InetAddress host, int port) {
            super(host, port, HsfzProtocol.INSTANCE);
            owner = SyncRequester.this;
        }

        /**
         * The lock is held only for the add; logging happens outside it.
         */
        @Override
        protected final void onFrame(byte[] buf, long timestamp) {
            synchronized (owner.lock) {
                if (owner.pendingResponse != null) {
                    owner.pendingResponse.add(buf);
                }
            }
            if (SyncRequester.log.isDebugEnabled()) {
                SyncRequester.log.debug("rcvd " + HexUtil.toHexRange(buf, 0, -1, "") + " " + owner.endpoint + " "
                        + SyncRequester.timeFormatter.formatTime(timestamp));
            }
        }

    }
}
