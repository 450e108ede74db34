/*
 * Lists this host's IPv4 interface addresses and IPv4 broadcast addresses. Both methods walk the
 * top-level network interfaces and skip any that are down, loopback, virtual, or have "loopback"
 * in their display name. They then keep only non-loopback IPv4 entries. Results go into a HashSet,
 * so the order is unspecified and equal entries from different interfaces collapse into one. A
 * SocketException from the interface queries is rethrown unchecked.
 */
package com.garmerel.agent.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NetworkUtil {

    /**
     * Used for error-level messages about null address entries.
     */
    private static final Log LOG = LogFactory.getLog(NetworkUtil.class);

    /** Gather complete list of local network interface IPv4 addresses. */
    @SuppressWarnings("unchecked")
    public static Collection<InterfaceAddress> getLocalIpv4Addresses() {
        // A raw set, returned under the Collection<InterfaceAddress> type; only InterfaceAddress
        // objects are added to it.
        final Set addresses = new HashSet();

        /* Get a complete list of all interfaces of the host system */
        try {
            for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {

                // StringUtils.containsIgnoreCase returns false for a null display name, so such an
                // interface is not skipped by the name test.
                if (!networkInterface.isUp() || networkInterface.isLoopback()
                        || StringUtils.containsIgnoreCase(networkInterface.getDisplayName(), "loopback")
                        || networkInterface.isVirtual()) {
                    continue;
                }

                (new StringBuilder()).append("NetworkInterface: ").append(networkInterface.getName())
                        .append(":").append(networkInterface.getDisplayName());
                final List<InterfaceAddress> addrs = networkInterface.getInterfaceAddresses();
                (new StringBuilder()).append("InterfaceAddresses: ").append(addrs);

                /* Get and add all interface addresses to the list */
                for (final InterfaceAddress ifcAddress : addrs) {

                    // A null entry in the interface's address list is logged and skipped instead
                    // of being dereferenced.
                    if (ifcAddress != null) {
                        final InetAddress address = ifcAddress.getAddress();
                        // Loopback addresses are dropped even on an interface that passed the
                        // loopback tests above.
                        if (address.isLoopbackAddress()) {
                            /* Skip this one */

                        } else if (address instanceof Inet4Address) {
                            // Stores the InterfaceAddress rather than the bare InetAddress, so
                            // callers keep the prefix length and broadcast of each address.
                            addresses.add(ifcAddress);
                            (new StringBuilder()).append("  added ").append(ifcAddress);

                        } else {
                            /* Skip IPv6 etc. */
                            (new StringBuilder()).append("  ignored IPv6 address ").append(ifcAddress);
                        }
                    } else {
                        LOG.error("ifcAddress is NULL");
                    }
                }

                /* Ignore all (additional) sub-net interfaces */
                for (final NetworkInterface subNetIfc : Collections.list(networkInterface.getSubInterfaces())) {
                    (new StringBuilder()).append("Ignoring subNetIfc: ").append(subNetIfc.getName()).append(":")
                            .append(subNetIfc.getDisplayName());
                }
            }
        } catch (final SocketException e) {
            // Wraps the checked exception so callers need not declare it; no partial set is
            // returned.
            throw new RuntimeException(e);
        }

        (new StringBuilder()).append("Found InterfaceAddresses: ").append(addresses);
        // Empty, not null, when no interface qualifies; the caller receives the set itself and may
        // modify it.
        return addresses;
    }

    /** Gather complete list of local network interface broadcast addresses. */
    @SuppressWarnings("unchecked")
    public static Collection<InetAddress> getBroadcastAddresses() {

        // Uses the same interface filtering as getLocalIpv4Addresses(), but collects each
        // address's broadcast InetAddress instead of the address itself.
        final Set bcAddresses = new HashSet();

        /* Get a complete list of all interfaces of the host system */
        try {
            for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {

                /* Skip down, loopback and virtual interfaces */
                if (!networkInterface.isUp() || networkInterface.isLoopback()
                        || StringUtils.containsIgnoreCase(networkInterface.getDisplayName(), "loopback")
                        || networkInterface.isVirtual()) {
                    continue;
                }

                (new StringBuilder()).append("NetworkInterface: ").append(networkInterface.getName())
                        .append(":").append(networkInterface.getDisplayName());

                /* Get and add all interface addresses to the list */
                for (final InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                    final InetAddress convertedAddress = address.getAddress();
                    if (convertedAddress.isLoopbackAddress()) {
                        /* Skip this one */
                        continue;
                    }

                    (new StringBuilder()).append("  addr: ").append(address);

                    if (convertedAddress instanceof Inet4Address) {
                        /* Only add IPv4 broadcast addresses */
                        final InetAddress bcAddress = address.getBroadcast();
                        // getBroadcast() can give null for an IPv4 address that has no broadcast
                        // address; that case is logged and skipped, not added.
                        if (bcAddress != null) {
                            // Two interfaces on one subnet yield a single broadcast entry, since
                            // the set compares InetAddress values.
                            bcAddresses.add(bcAddress);
                            (new StringBuilder()).append("  added ").append(bcAddress.getHostAddress());
                        } else {
                            LOG.error("  bcAddress is NULL");
                        }
                    } else {
                        /* Skip IPv6 etc. */
                        (new StringBuilder()).append("  ignored IPv6 address ")
                                .append(address);
                    }
                }

                /* Ignore all (additional) sub-net interfaces */
                for (final NetworkInterface subNetIfc : Collections.list(networkInterface.getSubInterfaces())) {
                    (new StringBuilder()).append("Ignoring subNetIfc: ").append(subNetIfc.getName()).append(":")
                            .append(subNetIfc.getDisplayName());
                }
            }
        } catch (final SocketException e) {
            // Rethrown unchecked, as in getLocalIpv4Addresses().
            throw new RuntimeException(e);
        }

        (new StringBuilder()).append("Found <Broadcast IPs>: ").append(bcAddresses);
        return bcAddresses;
    }
}
