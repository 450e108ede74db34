package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.garmerel.agent.AgentTestSupport;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class IdsJobTest {

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
	}

	@Test
	public void answersTheSvkOfTheNamedEcu() throws Exception {
		JsonNode answer = AgentTestSupport.call("ids", Collections.singletonMap("ecu", 0x18));
		assertEquals("SUCCESS", answer.get("status").asText());
		assertEquals(AgentTestSupport.VIN, answer.get("vin").asText());
		JsonNode vid = answer.get("vehicleData").get("vid");
		assertEquals("00000c01-001.000.002", vid.get("hardwareId").asText());
		assertEquals("00000c02-003.000.000", vid.get("bootloaderId").asText());
		assertEquals("00000c03-020.001.001", vid.get("softwareId").asText());
		assertEquals("00000c04-001.000.000", vid.get("codingId").asText());
	}
}
