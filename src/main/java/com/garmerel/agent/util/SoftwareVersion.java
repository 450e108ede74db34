package com.garmerel.agent.util;

/**
 * A versioned software / flash block of an ECU: process class, serial and three-part version.
 */
public interface SoftwareVersion extends Comparable {

    ProcessClass getType();

    int getMajorVersion();

    int getMinorVersion();

    int getPatchVersion();

    String getName();

    byte[] getData();

    byte[] getRawData();
}
