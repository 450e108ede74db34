package com.garmerel.agent.util;

/**
 * Channel byte and size of a frame.
 */
public interface Framed {
	public byte getChannel();

	public int getSize();
}
