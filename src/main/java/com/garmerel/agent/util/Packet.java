/*
 * Read access to a packet's service id, pid, bytes, length and parser.
 */
package com.garmerel.agent.util;

public interface Packet {

	public byte getServiceId();

	public byte getPid();

	public byte [] getBytes();
	
	public int getLength();

	public TelegramFactory getParser();

}
