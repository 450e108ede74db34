/*
 * Makes an HsfzClient usable as a DataLink: send prefixes the payload with a 6-byte data header,
 * hands it to the transport and returns System.nanoTime taken afterwards, while received payloads
 * go to the listener set through setReceiver and are dropped while none is set.
 */
package com.garmerel.agent.util;

import java.net.InetAddress;

/**
 * Sends data frames and hands received data to the registered listener.
 */
public class HsfzSocket extends HsfzClient implements DataLink {
    private ReceivedListener listener = null;

    public HsfzSocket(InetAddress host, int port) {
        super(host, port);
    }

    @Override
    public final synchronized long send(byte[] data) {
        byte[] newBuf = new byte[6 + data.length];
        int type = 1; // data frame
        // write payload size
        HexUtil.writeInt(newBuf, 0, data.length);
        newBuf[5] = (byte) type;
        System.arraycopy(data, 0, newBuf, 6, data.length);
        getTransport().sendSafely(newBuf);
        return System.nanoTime();
    }


    @Override
    public final void setReceiver(ReceivedListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void onReceived(byte[] data, long timestamp) {
        if (listener != null) {
            listener.handleReceived(data, timestamp);
        }
    }

}
