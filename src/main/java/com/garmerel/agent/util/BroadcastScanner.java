/*
 * Finds endpoints on the local networks by sending one UDP broadcast probe from each usable local
 * IPv4 address and gathering the replies. scan asks localAddresses for the addresses to use, opens
 * one broadcast-enabled socket per address, and starts a daemon DiscoveryListener thread on that
 * socket before sending the probe through it. It then joins each thread in turn and merges what it
 * found into a copy of the endpoints set. That set is instance state shared with addEndpoint and
 * removeEntity, so endpoints added earlier are always part of a scan result.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BroadcastScanner  {
    /**
     * Sent as the last byte of PROBE_PACKET; DiscoveryListener.parsePacket drops any reply whose
     * protocol id field is not this same value, 17.
     */
    private static byte protocolId = 17;
    private static final String BROADCAST_HOST = "255.255.255.255";
    private static final int BROADCAST_PORT = 6811;
    /**
     * Target inet address for broadcast.
     */
    private static final InetSocketAddress BROADCAST_ADDRESS;

    /**
     * A packet of request.
     * The first four bytes are payload length.
     * The fifth and sixth byte are Protocol Id.
     */
    private static final byte[] PROBE_PACKET = {0, 0, 0, 0,
            0, protocolId};
    /**
     * Known endpoints
     */
    private final Set<Endpoint> endpoints =
            new HashSet<Endpoint>();

    static {
        // The host is a literal dotted IPv4 address, so building the socket address parses it and
        // needs no name lookup.
        BROADCAST_ADDRESS = new InetSocketAddress(BROADCAST_HOST,
                BROADCAST_PORT);
    }


    /**
     * Returns every address of every interface, loopback and IPv6 included, and leaves the
     * filtering to scan. If enumeration fails or finds no interfaces, it returns a one-element
     * array holding the limited broadcast address instead, and only throws when even that cannot
     * be built. Interfaces that exist but have no addresses give an empty array, so scan then
     * sends nothing.
     */
    private static InetAddress[] localAddresses() {
        final Set<InetAddress> addresses;
        try {
            Enumeration<NetworkInterface> nie = NetworkInterface.getNetworkInterfaces();
            if (nie == null) {
                throw new SocketException("no network interfaces present");
            }
            addresses = new HashSet<InetAddress>();
            while (nie.hasMoreElements()) {
                NetworkInterface ni = nie.nextElement();
                Enumeration<InetAddress> iaa = ni.getInetAddresses();
                if (iaa != null) {
                    while (iaa.hasMoreElements())
                        addresses.add(iaa.nextElement());
                }
            }
        } catch (Exception e) {
            try {
                InetAddress def = InetAddress.getByName(BROADCAST_HOST);
                Set<InetAddress> singleton = new HashSet<InetAddress>(1);
                singleton.add(def);
                return singleton.toArray(new InetAddress[singleton.size()]);
            } catch (Exception ie) {
                throw new RuntimeException("Could not init sender address", ie);
            }
        }
        return addresses.toArray(new InetAddress[addresses.size()]);
    }


    /**
     * Only Endpoint instances are removed; any other entity is ignored without error.
     */
    private void removeEntity(final ArtifactMapEntity entity) {

        if (entity instanceof Endpoint) {
            Endpoint ecuEndpoint = (Endpoint) entity;
            endpoints.remove(ecuEndpoint);
        }
    }

    /**
     * The endpoint is added to the set before the cast, so the cast succeeds only for types such
     * as NetworkVehicle that implement both interfaces.
     */
    private ArtifactMapEntity addEndpoint(final Endpoint entity) {

        endpoints.add(entity);

        return (ArtifactMapEntity) entity;
    }


    /**
     * Walks the interfaces the same way as localAddresses but returns a set and lets the
     * SocketException propagate rather than falling back.
     */
    private static Set<InetAddress> collectInterfaceAddresses()
            throws SocketException {
        Enumeration<NetworkInterface> nie = NetworkInterface
                .getNetworkInterfaces();
        if (nie == null) {
            throw new SocketException("no network interfaces present");
        }

        final Set<InetAddress> result = new HashSet<InetAddress>();
        while (nie.hasMoreElements()) {
            NetworkInterface ni = nie.nextElement();
            Enumeration<InetAddress> iaa = ni.getInetAddresses();
            if (iaa != null) {
                while (iaa.hasMoreElements())
                    result.add(iaa.nextElement());
            }
        }
        return result;
    }

    /**
     * timeout is in milliseconds and is handed unchanged to every listener, so a scan blocks for
     * about that long, since all listeners start at almost the same time and are then joined one
     * after another.
     */
    private Endpoint[] scan(final int timeout) {
        final InetAddress[] boundAddresses = localAddresses();

        final List<Thread> broadCastListeners =
                new ArrayList<Thread>(boundAddresses.length);
        final List<DiscoveryListener> listeners =
                new ArrayList<DiscoveryListener>(boundAddresses.length);

        final boolean isLocalhost;
        final InetSocketAddress broadcastAddress;
        {
            boolean isLo = false;
            InetSocketAddress broadcast = BROADCAST_ADDRESS;
            if (boundAddresses.length == 1) {
                InetAddress check = boundAddresses[0];
                if (check.isLoopbackAddress()) {
                    isLo = true;
                    broadcast = new InetSocketAddress(check,
                            BROADCAST_PORT);
                }
            }
            broadcastAddress = broadcast;
            isLocalhost = isLo;
        }
        for (InetAddress toBind : boundAddresses) {
            if (!isLocalhost && toBind.isLoopbackAddress()) {
                continue;
            }
            // IPv6 has no broadcast, so no socket is opened for IPv6 addresses.
            if ((toBind instanceof Inet6Address)) {
                continue;
            }
            try {
                // Port 0 lets the system pick a free local port; replies come back to it and are
                // read by the listener on this same socket, which also closes it when its timeout
                // ends.
                DatagramSocket socket = new DatagramSocket(new InetSocketAddress(toBind, 0));
                socket.setBroadcast(true);

                DiscoveryListener dl = new DiscoveryListener(socket, timeout);
                listeners.add(dl);
                Thread dlThread = new Thread(dl);
                broadCastListeners.add(dlThread);

                dlThread.setDaemon(true);
                dlThread.start();

                DatagramPacket udpPack = new DatagramPacket(
                        PROBE_PACKET, PROBE_PACKET.length, broadcastAddress);
                // If the send fails, the IOException is swallowed but the listener thread is
                // already running and listed, so it still waits out its timeout and is joined. A
                // failure while creating the socket adds nothing to either list.
                socket.send(udpPack);

            } catch (IOException ignored) {
            }
        }

        // The set removes duplicates, so the same vehicle replying on several interfaces counts
        // once, as decided by NetworkVehicle.equals and hashCode.
        final Set<Endpoint> allFound = new HashSet<Endpoint>(endpoints);

        try {
            // Both lists are filled in pairs within the same iteration, so index i names a thread
            // and its own listener. Results are read only after join, which makes the thread's
            // writes to its result set visible here.
            for (int i = 0, c = listeners.size(); i < c; i++) {
                broadCastListeners.get(i).join();
                allFound.addAll(listeners.get(i).getResults());
            }

        } catch (InterruptedException ie) {
            // Restores the interrupt flag; listeners not yet joined are left out, so the result
            // holds only what was collected so far.
            Thread.currentThread().interrupt();
        }

        return (allFound.toArray(new Endpoint[allFound.size()]));
    }


}
