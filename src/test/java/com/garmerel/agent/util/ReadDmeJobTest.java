package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.garmerel.agent.AgentTestSupport;

import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReadDmeJobTest {

	static final byte[] DST = "#DST#MEVD17.2.6".getBytes();

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
	}

	static boolean holdsAt(byte[] data, int offset, byte[] expected) {
		for (int i = 0; i < expected.length; i++) {
			if (data[offset + i] != expected[i]) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void readDmeAnswersTheCalibrationArea() throws Exception {
		JsonNode answer = AgentTestSupport.call("readdme", null);
		assertEquals("SUCCESS", answer.get("status").asText());
		assertEquals("00002a7c-005.010.001", answer.get("vid").get("bootloaderId").asText());
		byte[] data = Base64.getDecoder().decode(answer.get("data").asText());
		assertEquals(0x80000, data.length);
		assertTrue(holdsAt(data, 0x1F0000 - 0x180000, DST));
	}

	@Test
	public void readDmeWithoutCarAnswersNotConnected() throws Exception {
		Endpoint vehicle = VehicleSession.vehicle;
		VehicleSession.vehicle = null;
		try {
			assertEquals("VEHICLE_NOT_CONNECTED", AgentTestSupport.call("readdme", null).get("status").asText());
		} finally {
			VehicleSession.vehicle = vehicle;
		}
	}

	/** A refused read (7F 23 31 past the end of the DME memory) ends it with what was read before. */
	@Test
	public void refusedReadEndsTheDump() throws Exception {
		byte[] data = new FlashService().readMemory(VehicleSession.vehicle, 0x400000 - 0x400, 0x800);
		VehicleConnection.closeConnection();
		assertEquals(0x400, data.length);
	}
}
