/*
 * Contract that pairs a packet to send with its Dissector and a display name.
 */
package com.garmerel.agent.util;

@Deprecated
public interface ServiceSource {

    BasicPacket getService();

    Dissector getType();

    String getName();

}
