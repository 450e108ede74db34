package com.garmerel.agent.util;

import java.net.InetAddress;

/**
 * Can change target ip.
 */
public interface AddressSettable {
    /**
     * HsfzConnection passes this address to its transport.
     */
    void setAddress(InetAddress address);
}
