package com.garmerel.agent.util;

/**
 * Provides a connection to a remote gateway and its primary and secondary channels.
 */
public interface ConnectionHub {

    /** @return primary channel */
    HsfzConnection getPrimaryChannel();

    /** @return secondary channel */
    HsfzConnection getSecondaryChannel();

    /**
     * Get a connection object to communicate with the remote gateway.
     * @return a transport connection object
     */
    DiagConnection getConnection();
}
