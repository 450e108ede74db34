package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garmerel.agent.AgentTestSupport;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class VehicleDiscoveryTest {

	private static DatagramPacket gatewayReply(String payload, int type) throws Exception {
		byte[] text = payload.getBytes(StandardCharsets.US_ASCII);
		byte[] data = new byte[6 + text.length];
		data[3] = (byte) text.length;
		data[5] = (byte) type;
		System.arraycopy(text, 0, data, 6, text.length);
		return new DatagramPacket(data, data.length, InetAddress.getByName("169.254.10.2"), 6811);
	}

	@Test
	public void discoveryKeepsWellFormedGatewayRepliesOnly() throws Exception {
		String good = "DIAGADR10......0011223344AA......" + AgentTestSupport.VIN;
		GatewayScanner scanner = new GatewayScanner();
		try {
			scanner.onPacket(gatewayReply(good.substring(0, 49), 0x11));
			scanner.onPacket(gatewayReply(good, 0x12));
			assertNull(scanner.getActiveEcu());
			scanner.onPacket(gatewayReply(good, 0x11));
			EcuInfo gateway = scanner.getActiveEcu();
			assertEquals(AgentTestSupport.VIN, gateway.getVin());
			assertEquals("0011223344AA", gateway.getEcuName());
			assertEquals("169.254.10.2", gateway.getHost());
		} finally {
			scanner.close();
		}
	}

	@Test
	public void discoveryTakesEveryGatewayReply() throws Exception {
		InetAddress agent = NetworkUtil.getLocalIpv4Addresses().iterator().next().getAddress();
		GatewayScanner scanner = new GatewayScanner();
		try (DatagramSocket gateways = new DatagramSocket()) {
			for (String mac : new String[] { "0011223344AA", "0011223344BB" }) {
				DatagramPacket reply = gatewayReply("DIAGADR10......" + mac + "......" + AgentTestSupport.VIN, 0x11);
				reply.setAddress(agent);
				reply.setPort(7811);
				gateways.send(reply);
			}
			assertEquals(2, scanner.getEcus().size());
		} finally {
			scanner.close();
		}
	}
}
