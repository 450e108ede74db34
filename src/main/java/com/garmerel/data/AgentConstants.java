package com.garmerel.data;

/**
 * Constants shared by the agent and its data classes.
 */
public final class AgentConstants {

    /**
     * Bytes of flash data sent per TransferData request (at most; the ECU's reported maximum block
     * length can lower it). Progress is counted in these chunks.
     */
    public static final int flashChunkSize = 4094;

    private AgentConstants() {
    }
}
