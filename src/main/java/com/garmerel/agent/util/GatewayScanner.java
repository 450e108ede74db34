/*
 * Finds vehicle gateways by broadcasting a query and gathering the UDP replies into one device
 * list, matched by the name getEcuName returns. onPacket parses each reply of the expected shape
 * into a VehicleDevice, then either updates the matching entry in place or appends it. getEcus and
 * getActiveEcu broadcast first and then read the list as it stands when broadcast returns.
 */
package com.garmerel.agent.util;

import java.net.DatagramPacket;

public class GatewayScanner extends GatewayDiscovery implements DiagSession {

	private static final int sourcePort = 7811;
	private static final int targetPort = 6811;

	/**
	 * Written by onPacket and read by the getters. Every entry is a VehicleDevice and is cast back
	 * to one on update.
	 */
	private final EcuList devices = new ResponseList();

	public GatewayScanner() {
		super(sourcePort, targetPort);
	}

	@Override
	public final EcuInfo getActiveEcu() {
		EcuInfo result = null;
		broadcast(HsfzProtocol.QUERY_ONE);
		if (devices.size() > 0) {
			result = devices.get(0);
		}
		return result;
	}

	/**
	 * Updates every entry whose name equals the new one, and appends the new device only when no
	 * entry matches.
	 */
	private void upsertDevice(VehicleDevice searchDevice) {
		String searchName = searchDevice.getEcuName();

		boolean isMatch = false;
		for (EcuInfo existingDevice : devices) {
			VehicleDevice originalDevice = (VehicleDevice) existingDevice;
			if (originalDevice.getEcuName().equals(searchName)) {
				originalDevice.copyFrom(searchDevice);
				isMatch = true;
			}
		}

		// No match so add it
		if (!isMatch) {
			devices.add(searchDevice);
		}
	}

	/**
	 * Applies the same update-or-append rule as upsertDevice; this is the variant onPacket calls.
	 */
	private void upsertDeviceCopy(VehicleDevice searchDevice) {
		String searchName = searchDevice.getEcuName();

		boolean isMatch = false;
		for (EcuInfo existingDevice : devices) {
			VehicleDevice originalDevice = (VehicleDevice) existingDevice;
			if (originalDevice.getEcuName().equals(searchName)) {
				originalDevice.copyFrom(searchDevice);
				isMatch = true;
			}
		}

		// No match so add it
		if (!isMatch) {
			devices.add(searchDevice);
		}
	}

	@Override
	public void open() {
	}

	@Override
	public final EcuList getEcus() {
		broadcast(HsfzProtocol.QUERY_ONE);
		return devices;
	}

	@Override
	public final void onPacket(DatagramPacket packet) {
		int offset = 0;
		byte[] result = packet.getData();
		int dataLength = packet.getLength();

		VehicleDevice device = null;
		// Accepts only a 56-byte packet whose bytes 2-3 give 50, whose byte 5 is 17 and whose
		// bytes 13-14 read '1' and '0'. The 50-byte text body starts at offset 6.
		if ((dataLength == 50 + 6) && (((result[2 + offset] << 8) + result[3 + offset]) == 50)
				&& (result[5 + offset] == 17) && (result[13 + offset] == '1') && (result[14 + offset] == '0')) {
			String response = new String(result, 6 + offset, 50);
			// Body index 7 is packet byte 13, which was already checked to be '1', so the channel
			// always parses to 1.
			byte channel = (byte) Integer.parseInt(response.substring(7, 8), 16);
			// The 12 characters at body positions 15-26 become the MAC, and the 17 at 33-49 become
			// the VIN.
			String macAddress = response.substring(15, 27);
			String vin = response.substring(33, 50);

			device = new VehicleDevice(channel, macAddress, vin, packet.getAddress());
		}

		if (device != null) {
			upsertDeviceCopy(device);
		}
	}

	public final void clearDevices() {
		devices.clear();
	}

}
