/*
 * Declares one method, getFrame(), that returns a BusKind value.
 */
package com.garmerel.agent.util;

public interface FrameSource {

	public BusKind getFrame();
	
}
