/*
 * Describes one gateway found by discovery: its channel, MAC, VIN and IP address, with the MAC
 * returned as its ECU name. copyFrom takes a fresh reply's channel, VIN and address, then pushes
 * that address to each listener held by weak reference and drops listeners that have been
 * collected. The address text and the connection type are fixed.
 */
package com.garmerel.agent.util;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class VehicleDevice implements EcuInfo {
	private byte channel;
	private String mac;
	private String vin;
	private InetAddress inetAddress;
	/**
	 * Holds WeakReference entries to AddressSettable objects, so a registered listener can still
	 * be garbage collected.
	 */
	private List listeners;
	private static String diagAddressKey = "DIAGADR";

	public VehicleDevice(byte channel, String mac, String vin, InetAddress inetAddress) {
		super();
		this.listeners = new ArrayList();

		this.channel = channel;
		this.mac = mac;
		this.vin = vin;
		this.inetAddress = inetAddress;
	}

	final void copyFrom(VehicleDevice other) {
		// mac is not copied, because callers match devices by it, so it already equals the other
		// device's value.
		this.channel = other.channel;
		this.vin = other.vin;
		this.inetAddress = other.inetAddress;

		// Notifies even when the address is unchanged; SocketConnection.setAddress reconnects only
		// when the host differs.
		notifyListeners(inetAddress);
	}

	private byte getChannel() {
		return channel;
	}

	@Override
	public final String getVin() {
		return vin;
	}

	@Override
	public final String getEcuName() {
		return mac;
	}

	private InetAddress getInetAddress() {
		return inetAddress;
	}

	@Override
	public final String getHost() {
		return inetAddress.getHostAddress();
	}

	@Override
	public final String getAddress() {
		return "6801";
	}

	@Override
	public final GatewayConfig.ConnectionType getType() {
		return GatewayConfig.ConnectionType.ZGW;
	}

	private void notifyListeners(InetAddress newAddress) {
		List deadListeners = new ArrayList(listeners.size());
		for (Object member : listeners) {
			WeakReference listenerInstance = (WeakReference) member;
			AddressSettable listenerObj = (AddressSettable) listenerInstance.get();
			if (listenerObj != null) {
				listenerObj.setAddress(newAddress);
			} else {
				deadListeners.add(listenerInstance);
			}
		}

		// Dead references are gathered during the loop and removed afterwards, since removing
		// while iterating would throw ConcurrentModificationException.
		listeners.removeAll(deadListeners);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.inetAddress.getHostAddress()).append(" | MAC: ").append(this.mac).append(" | VIN: ")
				.append(this.vin);
		return builder.toString();
	}

	private VehicleDevice() {
	}

	/**
	 * Null or empty input gives "0". Otherwise the decimal text is parsed and returned in hex, so
	 * "255" gives "ff", and non-numeric text throws NumberFormatException.
	 */
	private static String toHex(String port) {
		int portNumber;
		if ((port == null) || (port.isEmpty())) {
			portNumber = 0;
			return "0";
		} else {
			portNumber = Integer.valueOf(port);
			return Integer.toHexString(portNumber);
		}
	}
}
