/*
 * Finds gateway modules on the local network by UDP broadcast. The constructor binds UDP sockets
 * on local port 7811, either one per local IPv4 interface address or a single wildcard socket
 * depending on a system property, and starts one listener thread per socket. broadcast sends a
 * message from those sockets to broadcast addresses at port 6811, then waits 2 seconds so replies
 * can arrive, and each received datagram is handed to onPacket on its listener's thread. stop,
 * reached also through close, a BindException or a send failure, sets the shared stopped flag,
 * closes every socket, waits for the threads and empties the listener list.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Looks for ZGW modules by UDP broadcast.
 * <p>
 * Unless the system property multisocket_fzgfinder is "false", one UDP socket is opened per interface at port 7811
 * instead of a single socket bound to all interfaces.
 */
public class GatewayDiscovery {
    private static Log log = LogFactory.getLog(GatewayDiscovery.class);
    /**
     * Read once when the class loads: any value other than the exact string "false", including an
     * unset property, selects one socket per interface.
     */
    private static final boolean multiSocketEnabled = !("false".equals(System.getProperty("multisocket_fzgfinder")));
    /**
     * Destination port of every broadcast; the local sockets themselves are bound to 7811.
     */
    private final int port = 6811;
    private final List<BroadcastListener> listeners = new ArrayList<BroadcastListener>(4);
    /**
     * Set by stop and polled by every listener thread before each receive; nothing resets it, so a
     * stopped finder stays stopped.
     */
    private boolean stopped;

    public GatewayDiscovery(int sourcePort, int targetPort) {
        try {
            if (multiSocketEnabled) {
                for (InterfaceAddress ia : NetworkUtil.getLocalIpv4Addresses()) {
                    try {
                        InetAddress ipAddress = ia.getAddress();
                        // Binding to the interface address makes datagrams sent from this socket
                        // carry that address as their source.
                        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(ipAddress, 7811));
                        BroadcastListener listener = new BroadcastListener(this, socket, ia);
                        listener.setName("UdpListener@" + ipAddress.getHostAddress());
                        listener.startListening();
                        listeners.add(listener);
                    } catch (SocketException ex) {
                        // A SocketException other than BindException skips only that interface. A
                        // BindException calls stop(), which closes every listener opened so far,
                        // and opens no more.
                        if (ex instanceof BindException) {
                            stop();
                            break;
                        }
                    }
                }
            } else {
                DatagramSocket socket = new DatagramSocket(new InetSocketAddress(7811));
                BroadcastListener listener = new BroadcastListener(this, socket, null);
                listener.setName("UdpListener");
                listener.startListening();
                listeners.add(listener);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private boolean isStopped() {
        return stopped;
    }

    /**
     * Send a request to find a ZGW-module
     */
    public final void broadcast(byte[] message) {
        try {
            if (multiSocketEnabled) {
                for (BroadcastListener listener : listeners) {
                    DatagramSocket socket = listener.getSocket();
                    InterfaceAddress ia = listener.getInterfaceAddress();
                    // getBroadcast is null for interface addresses without a broadcast address,
                    // and those interfaces are skipped.
                    InetAddress broadcastIP = ia.getBroadcast();
                    if (broadcastIP == null)
                        continue;
                    try {
                        // A send error on one interface is swallowed so the remaining interfaces
                        // still get the message; only errors outside the per-interface send reach
                        // the outer catch and stop the finder.
                        sendTo(socket, broadcastIP, message);
                    } catch (Throwable ignored) {
                    }
                }
            } else if (!listeners.isEmpty()) {
                // All broadcast addresses from NetworkUtil go through the one socket; here any
                // send failure reaches the outer catch, which stops the finder.
                DatagramSocket socket = listeners.get(0).getSocket();
                for (InetAddress bcAddress : NetworkUtil.getBroadcastAddresses()) {
                    if (bcAddress == null)
                        continue;
                    sendTo(socket, bcAddress, message);
                }
            }
        } catch (Throwable e) {
            stop();
            throw new RuntimeException("Failed looking up zgw", e);
        }

        try {
            // Gives the listener threads time to receive replies before the caller goes on, even
            // when nothing was sent; an interrupt just ends the wait early.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
    }

    private void sendOnce(byte[] message) {
        try {
            if (multiSocketEnabled) {
                for (BroadcastListener listener : listeners) {
                    DatagramSocket socket = listener.getSocket();
                    InterfaceAddress ia = listener.getInterfaceAddress();
                    InetAddress broadcastIP = ia.getBroadcast();
                    if (broadcastIP == null)
                        continue;
                    try {
                        sendTo(socket, broadcastIP, message);
                    } catch (Throwable ignored) {
                    }
                }
            } else if (!listeners.isEmpty()) {
                DatagramSocket socket = listeners.get(0).getSocket();
                for (InetAddress bcAddress : NetworkUtil.getBroadcastAddresses()) {
                    if (bcAddress == null)
                        continue;
                    sendTo(socket, bcAddress, message);
                }
            }
        } catch (Throwable e) {
            stop();
            throw new RuntimeException("Failed looking up zgw", e);
        }
    }

    /**
     * An IOException here is rethrown unchecked; the caller decides whether it stops the finder.
     */
    private void sendTo(DatagramSocket socket, InetAddress dst, byte[] message) {
        log.debug(socket.getLocalAddress() + " -> " + dst);
        try {
            DatagramPacket packet = new DatagramPacket(message, message.length, dst, port);
            socket.send(packet);
        } catch (IOException ioEx) {
            throw new RuntimeException(ioEx);
        }
    }

    /**
     * Locks the class object, so stop calls from the constructor, a failed broadcast and close
     * never run at the same time. Each listener's own error is ignored so every remaining listener
     * is still closed, and a second call finds the list empty and does nothing.
     */
    public final void stop() {
        synchronized (GatewayDiscovery.class) {
            stopped = true;
            Iterator<BroadcastListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                BroadcastListener listener = iterator.next();
                try {
                    log.debug("Stopping " + listener.getName());
                    listener.stopListening();
                } catch (Throwable e) {
                }
            }
            listeners.clear();
        }
    }

    public final void close() {
        stop();
    }

    /**
     * Runs on a listener thread, possibly on several at once in multi-socket mode; the packet's
     * data array is that listener's reused buffer.
     */
    public void onPacket(DatagramPacket packet) {
        log.debug(packet.getLength());
    }

    private static class BroadcastListener extends Thread {
        private static final Log log = LogFactory.getLog(BroadcastListener.class);
        private static final int BUFFER_SIZE = 4096;
        private final DatagramSocket socket;
        private final InterfaceAddress address;
        /**
         * Reused for every receive, so a packet passed to onPacket is overwritten by the next
         * datagram; keep a copy if it is needed later.
         */
        private final byte[] buffer = new byte[BUFFER_SIZE];
        private final GatewayDiscovery owner;
        /**
         * True from startListening until run's finally block; stopListening polls it to wait for
         * the thread to finish.
         */
        private volatile boolean running;

        BroadcastListener(GatewayDiscovery owner, DatagramSocket socket, InterfaceAddress ia) {
            super("UdpBroadcastListener-" + System.currentTimeMillis());
            this.owner = owner;
            this.socket = socket;
            this.address = ia;
        }

        final void startListening() {
            start();
            running = true;
        }

        /**
         * Closing the socket makes a blocked receive throw, which ends run; the method then polls
         * running every 100 ms and returns early if interrupted.
         */
        final void stopListening() {
            try {
                socket.close();
            } catch (Throwable ignored) {
            }
            if (running) {
                while (running) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException exc) {
                        return;
                    }
                }
            }
        }

        @Override
        public void run() {
            try {
                while (!owner.isStopped()) {
                    log.debug("Listener running " + Thread.currentThread().getName());
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, BUFFER_SIZE);
                        socket.receive(packet);

                        int recvLen = packet.getLength();
                        if (recvLen <= 0) {
                            break;
                        }
                        owner.onPacket(packet);
                    } catch (IOException e) {
                        break;
                    }
                }
            } finally {
                // the socket is closed once the loop ends
                running = false;
                // running was just cleared, so this call made on the listener thread itself only
                // closes the socket and does not wait for its own exit.
                stopListening();
            }

            log.debug("Listener exiting " + Thread.currentThread().getName());
        }

        final DatagramSocket getSocket() {
            return socket;
        }

        final InterfaceAddress getInterfaceAddress() {
            return address;
        }
    }
}
