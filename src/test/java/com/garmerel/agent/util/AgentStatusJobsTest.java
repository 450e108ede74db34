package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.garmerel.agent.AgentTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

public class AgentStatusJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
	}

	@Test
	public void statusAnswersTheDiagnosticsState() throws Exception {
		new DiagService().setState(DiagService.DiagState.PAUSED);
		try {
			assertEquals("PAUSED", AgentTestSupport.call("status", null).asText());
		} finally {
			new DiagService().setState(DiagService.DiagState.READY);
		}
	}

	@Test
	public void versionAnswersTheHostSystem() throws Exception {
		JsonNode answer = AgentTestSupport.call("version", null);
		assertEquals(System.getProperty("os.version"), answer.get("agentOSVersion").asText());
		assertTrue(answer.get("agentOS").asText().length() > 0);
	}

	@Test
	public void vinIsReadFromTheConnectedCar() throws Exception {
		AgentTestSupport.startCar();
		Endpoint car = VehicleSession.vehicle;
		VehicleSession.vehicle = new NetworkVehicle("", "DIAGADR10", car.getInetAddress());
		try {
			assertEquals(AgentTestSupport.VIN, AgentTestSupport.call("vin", null).get("vin").asText());
		} finally {
			VehicleSession.vehicle = car;
		}
	}

	@Test
	public void connectionTestAnswersItsAnalysis() throws Exception {
		assertTrue(AgentTestSupport.call("conntest", null).get("success").asBoolean());
	}
}
