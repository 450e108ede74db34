/*
 * Receives HSFZ frames through a SocketConnection that splits the stream with HsfzProtocol. The
 * connection's onFrame keeps only frames whose type byte classifies as data, removes their 6-byte
 * header and passes the payload with its receive timestamp to onReceived, which does nothing here
 * and is overridden by subclasses such as HsfzSocket; all other frame types are dropped.
 */
package com.garmerel.agent.util;

import java.net.InetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the HSFZ transport and passes received data frames to {@link #onReceived(byte[], long)}.
 */
public class HsfzClient {
    private static Log log = LogFactory.getLog(HsfzClient.class);

    private static int DEFAULT_PORT = 6801;
    private SocketConnection transport;

    /**
     * A port of -1 selects 6801; any other value, including 0, is used unchanged.
     */
    public HsfzClient(InetAddress host, int port) {
        if (port == -1) {
            port = DEFAULT_PORT;
        }
        transport = new SocketConnection(host, port, HsfzProtocol.INSTANCE) {
            @Override
            protected final void onFrame(byte[] frame, long timestamp) {
                int type = HsfzProtocol.getType(frame);
                if (type == 1) {
                    byte[] stripped = HsfzProtocol.stripHeader(frame);
                    HsfzClient.this.onReceived(stripped, timestamp);
                }
            }
        };
    }


    private void reconnect(InetAddress host, int port) {
        transport = new SocketConnection(host, port, HsfzProtocol.INSTANCE) {
            @Override
            protected final void onFrame(byte[] frame, long timestamp) {
                int type = HsfzProtocol.getType(frame);
                if (type == 1) {
                    byte[] stripped = HsfzProtocol.stripHeader(frame);
                    HsfzClient.this.onReceived(stripped, timestamp);
                }
            }
        };
    }


    /**
     * Called from the connection's frame callback with the payload only, header removed.
     */
    protected void onReceived(byte[] data, long timestamp) {
        //noop
    }

    public final void sendKeepAlive() {
        // Sends the keep-alive frame (tester present to the functional address).
        transport.send(HsfzProtocol.KEEP_ALIVE_FRAME);
    }

    public void close() {
        if (transport != null) {
            transport.shutdown();
        }
    }

    public final SocketConnection getTransport() {
        return transport;
    }
}
