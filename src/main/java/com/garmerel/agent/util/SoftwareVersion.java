package com.garmerel.agent.util;

/**
 * A versioned software / flash block of an ECU: process class, serial and three-part version.
 */
public interface SoftwareVersion extends Comparable {

    ProcessClass getType();

    int getMainVersion();

    int getSubVersion();

    int getPatchVersion();

    String getName();

    byte[] getData();

    byte[] getRawData();
}
