/*
 * Opens a short-lived HSFZ connection to port 6811, sends QUERY_TWO, waits one second and shuts
 * the connection down. Any alive-type frame arriving meanwhile stores its subtype bits, so
 * probeStatus returns 0 to 3 from the last such frame, or -1 if none arrived.
 */
package com.garmerel.agent.util;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Queries the status byte of a device on port 6811.
 */
public class StatusProbe extends SocketConnection {
    @SuppressWarnings("unused")
    private static Log log = LogFactory.getLog(StatusProbe.class);

    private static final int PORT = 6811;
    private static ExecutorService executor2;
    /**
     * Stays -1 until an alive frame arrives; written from onFrame and read after shutdown.
     */
    private byte status = -1;

    private StatusProbe(InetAddress host, ExecutorService executor) {
        super(host, PORT, HsfzProtocol.INSTANCE);
        executor2 = executor;
    }

    @Override
    protected final void onFrame(byte[] frame, long timestamp) {
        int type = HsfzProtocol.getType(frame);
        if (type == 2) {
            status = HsfzProtocol.getSubtype(frame);
        }
    }

    private byte getStatus() {
        return status;
    }

    public static int probeStatus(InetAddress host) {
        StatusProbe p = null;
        try {
            p = new StatusProbe(host, executor2);
            p.sendSafely(HsfzProtocol.QUERY_TWO);
            // wait for response
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } finally {
            p.shutdown();
        }
        return p.getStatus();
    }

}
