package com.garmerel.agent.util;

/**
 * A versioned software / flash block of an ECU: process class, serial and three-part version.
 */
public interface SoftwareVersion extends Comparable {

    ProcessClass getType();

    int getSize();

    int getAddress();

    int getChecksum();

    String getName();

    byte[] getData();

    byte[] getRawData();
}
