package com.garmerel.agent.util;

/**
 * A response frame that may be a "Pending" frame.
 */
public interface PendingFrame extends DiagFrame {

    /**
     * @return 0 for final response, >0 indicates amount of pending responses
     * swallowed before the final response.
     */
    int getPendingCount();
}
