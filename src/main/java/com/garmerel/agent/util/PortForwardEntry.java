package com.garmerel.agent.util;

/**
 * Local port, remote host and remote port are fixed at construction; only the worker count
 * changes, and it starts at 0.
 */
public class PortForwardEntry implements PortForward {

    private final int localPort;
    private final String remoteHost;
    private final int remotePort;
    private int workers;

    public PortForwardEntry(int localPort, String remoteHost, int remotePort) {
        this.localPort = localPort;
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }

    @Override
    public final int getLocalPort() {
        return this.localPort;
    }

    @Override
    public final int getRemotePort() {
        return this.remotePort;
    }

    @Override
    public final String getRemoteHost() {
        return this.remoteHost;
    }

    @Override
    public final int getWorkers() {
        return this.workers;
    }

    @Override
    public final void setWorkers(int workers) {
        this.workers = workers;
    }
}
