package com.garmerel.agent.util;

/**
 * Port-forward entry: the local port, the remote host and port, and the number of worker threads.
 */
public interface PortForward {

    int getLocalPort();

    int getRemotePort();

    String getRemoteHost();

    int getWorkers();

    void setWorkers(int value);
}
