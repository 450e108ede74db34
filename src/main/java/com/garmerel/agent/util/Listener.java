package com.garmerel.agent.util;

/**
 * Callback without parameters.
 */
public interface Listener {
	void execute();
}
