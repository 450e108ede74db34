/*
 * Reads discovery replies from one UDP socket until its timeout has passed, turning each valid
 * reply into an Endpoint and keeping it in a set. BroadcastScanner runs it on its own thread and
 * reads getResults only after joining that thread. The socket is closed when run ends, whatever
 * the outcome.
 */
package com.garmerel.agent.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

/**
 * Listen for discovery responses
 *
 *
 */
public class DiscoveryListener implements Runnable {
	public DiscoveryListener(DatagramSocket socket, int timeout) {
		this.socket = socket;
		this.timeout = timeout;
		this.results = new HashSet<Endpoint>();
	}

	private final DatagramSocket socket;
	private final int timeout;
	private final Set<Endpoint> results;

	/**
	 * Expects a 4-byte length, a 2-byte protocol id equal to 17, a 9-byte diagnostic address
	 * starting with "DIAGADR", then a 6-byte tag. A MAC tag with at least 12 bytes left is
	 * followed by a 12-byte id and a second tag; a VIN tag with 17 bytes left gives a VIN that
	 * replaces that id if it passes isVin. For length 32: 23 left after the address, 17 after a
	 * VIN tag, so the VIN is read.
	 */
	private static Endpoint parsePacket(DatagramPacket packet) {
		final InetSocketAddress sender = new InetSocketAddress(
				packet.getAddress(), packet.getPort());

		ByteBuffer bb = ByteBuffer.wrap(packet.getData());
		int length = bb.getInt();
		short protocolId = bb.getShort();

		if (protocolId != 17) {
			return null;
		}

		if (length < 9/* DiagAdr Length */) {
			return null;
		}

		byte[] diagAdr = new byte[9];
		bb.get(diagAdr, 0, 9);
		length -= 9;
		String diagAdrStr = new String(diagAdr, Charset.forName("Cp1252"));
		if (!diagAdrStr.startsWith("DIAGADR")) {
			return null;
		}

		byte[] EstType = new byte[6];
		bb.get(EstType, 0, 6);// BMWMAC or BMWVIN
		length -= 6;

		String estTypeStr = new String(EstType, Charset.forName("Cp1252"));
		String id = null;
		if ("BMWMAC".equals(estTypeStr) && length >= 12/* Mac Length */) {
			byte[] mac = new byte[12];
			bb.get(mac, 0, 12);
			length -= 12;

			id = new String(mac, Charset.forName("Cp1252"));
			bb.get(EstType, 0, 6);// BMWMAC or BMWVIN
			length -= 6;
			estTypeStr = new String(EstType, Charset.forName("Cp1252"));
		}
		if ("BMWVIN".equals(estTypeStr) && length >= 17/* VIN Length */) {
			byte[] vin = new byte[17];
			bb.get(vin, 0, 17);
			if (isVin(vin)) {
				id = new String(vin);
			}
		}
		if (id == null) {
			return null;
		}
		return new NetworkVehicle(id, diagAdrStr, sender.getAddress());
	}

	public final Set<Endpoint> getResults() {
		return results;
	}

	public void run() {
		this.results.clear();
		final long start = System.currentTimeMillis();
		// Each pass sets the socket timeout to what remains: with a 2000 ms timeout and 1500 ms
		// elapsed, receive waits 500 ms. Because the loop breaks once elapsed reaches the timeout,
		// the value set is never 0, which would mean wait forever.
		int effTimeout = this.timeout;
		long elapsedTime = 0;
		Endpoint parsed = null;
		try {
			for (;;) {
				try {
					DatagramPacket receivePacket;
					elapsedTime = System.currentTimeMillis() - start;
					if (elapsedTime >= this.timeout) {
						break;
					} else {
						effTimeout = this.timeout - (int) elapsedTime;
						this.socket.setSoTimeout(effTimeout);
					}
					byte[] receiveBuffer = new byte[256];
					receivePacket = new DatagramPacket(receiveBuffer,
							receiveBuffer.length);
					try {
						this.socket.receive(receivePacket);
					} catch (SocketTimeoutException ignored) {
						// A timeout just loops back to the elapsed check, which then ends the
						// loop.
						continue;
					}
					parsed = parsePacket(receivePacket);
					if (parsed != null) {
						results.add(parsed);
					}
				} catch (Exception ignored) {
					// keep listening until the timeout has elapsed
				}
			}
		} finally {
			try {
				socket.close();
			} catch (Exception ignored) {
			}
		}
	}

	private static boolean isVin(byte[] vin) {
		// Any 17 bytes of ASCII upper-case letters or digits pass; the 17-byte buffers from
		// parsePacket can only match exactly 17.
		return new String(vin, Charset.forName("Cp1252"))
				.matches("(\\p{Upper}|\\p{Digit}){17,}");
	}

}
