package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.garmerel.agent.AgentTestSupport;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class ActiveSoundJobTest {

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
	}

	@Test
	public void activeSoundOffIsWrittenToTheDme() throws Exception {
		JsonNode answer = AgentTestSupport.call("activesound", Collections.singletonMap("state", "OFF"));
		assertEquals("SUCCESS", answer.get("status").asText());
		assertEquals("OFF", answer.get("state").asText());
		try {
			DiagFrame read = VehicleConnection.sendFrame((byte) 0x12, VehicleConnection.newFrame("22 5F FD"));
			assertTrue(read.isPositiveResponse());
			assertEquals(1, read.getByte(5));
		} finally {
			VehicleConnection.closeConnection();
		}
	}
}
