/*
 * Holds a raw byte frame together with the TelegramFactory it came with. It reads the service id
 * and pid from the first two bytes and prints the frame as spaced hex. A frame can be built from a
 * hex string or from a byte array. The nested ResponsePacket copies a request frame with 0x80
 * added to its second byte, so the copy reports isResponse() true. The static helpers turn
 * Properties keys of the form name.localPort, name.remotePort and name.remoteHost into a list of
 * port forwards.
 */
package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class BasicPacket implements Packet{

	/** The packet bytes */
	private byte[] bytes;
	
	/** The packet parser */
	private TelegramFactory parser;

	public BasicPacket(String hex, TelegramFactory parser){
		this(HexUtil.hexToBytes(hex), parser);
	}
	
	public BasicPacket(byte[] bytes, TelegramFactory parser){
		// The array is kept without a copy, and getBytes() returns the same reference, so changes
		// a caller makes show up in this packet.
		this.bytes = bytes;
		this.parser = parser;
	}

	/**
	 * @return the (service) id of this packet
	 */
	public final byte getServiceId(){
		// Throws ArrayIndexOutOfBoundsException on an empty array. After the no-argument
		// constructor, bytes is null, so this throws NullPointerException instead.
		return bytes[0];
	}

	/**
	 * @return the pid of this packet
	 */
	public final byte getPid(){
		return bytes[1];
	}
	
	@Override
	public String toString(){
		return toHexString();
	}
	
	public String toHexString() {
		return HexUtil.spacedHex(bytes);
	}

	protected boolean isResponse() {
		return false;
	}

	private BasicPacket toResponse() {
		return new ResponsePacket(bytes, parser);
	}

	public static class ResponsePacket extends BasicPacket {

		public ResponsePacket(byte[] bytes, TelegramFactory parser) {
			super(flipResponseBit(bytes), parser);
		}
		
		@Override
		public final boolean isResponse() {
			return true;
		}

		/**
		 * Create a new byte array with the response bit flipped
		 * 
		 * @param bytes
		 *            the original request bytes
		 * @return a copy of the bytes with 0x80 added to the second byte
		 */
		private static final byte[] flipResponseBit(byte[] bytes) {
			byte[] response = new byte[bytes.length];
			System.arraycopy(bytes, 0, response, 0, bytes.length);
			// Byte addition wraps: 0x22 becomes 0xA2, but 0x90 becomes 0x10 because the sum passes
			// 0xFF. An array shorter than two bytes throws ArrayIndexOutOfBoundsException.
			response[1] += 0x80;
			return response;
		}
		
	}

	public final byte[] getBytes() {
		return bytes;
	}

	public final int getLength() {
		return bytes.length;
	}

	public final TelegramFactory getParser() {
		return parser;
	}

	public BasicPacket() {
	}
	
	
	private static List<PortForward> parseProxies(Properties properties) {
		 
		 Set<String> proxyNames = new HashSet<String>();
		 
		 for (Object key : Collections.list(properties.propertyNames()))
		 {
		 String propertyName = (String) key;
		 // The proxy name is everything before the last dot, so "a.b.localPort" belongs to proxy
		 // "a.b". The Set merges the three keys of one proxy into one entry.
		 int lastDot = propertyName.lastIndexOf('.');
		 if (lastDot == -1) throw new IllegalArgumentException("Invalid property " + propertyName + " should be <proxy name>.localPort|remotePort|remoteHost");
		 String name = propertyName.substring(0, lastDot);
		 proxyNames.add(name);
		 }

		 if (proxyNames.isEmpty()) throw new IllegalArgumentException("Please specify at least one proxy.");

		 List<PortForward> proxies = new ArrayList<PortForward>();

		 // Iteration follows HashSet order, so the resulting list need not follow the order of the
		 // properties.
		 for (String proxyName : proxyNames)
		 {
		 int localPort = parseIntProperty(properties, proxyName + ".localPort");
		 int remotePort = parseIntProperty(properties, proxyName + ".remotePort");
		 String remoteHost = getRequiredProperty(properties, proxyName + ".remoteHost");
		 proxies.add(new FileScanner(localPort, remoteHost, remotePort));
		 }
		 return proxies;
	}
	
	private static int parseIntProperty(Properties props, String key)
	{
	String value = getRequiredProperty(props, key);
	try
	{
	return Integer.parseInt(value);
	} catch (NumberFormatException e)
	{
	throw new IllegalArgumentException("Invalid integer " + key + " = " + value, e);
	}
	}

	private static String getRequiredProperty(Properties props, String key)
	{
	String value = props.getProperty(key);
	if (value == null) throw new IllegalArgumentException("Please specify " + key);
	return value;
	}
	
}
