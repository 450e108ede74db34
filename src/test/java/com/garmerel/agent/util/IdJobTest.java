package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.garmerel.agent.AgentTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class IdJobTest {

	@Before
	public void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
		CodingBackupFiles.remove();
	}

	@After
	public void cleanUp() throws Exception {
		CodingBackupFiles.remove();
	}

	@Test
	public void readsTheCarAndSavesItsCodingBackupWhenNoneIsOnDisk() throws Exception {
		assertFalse(CodingBackupFiles.FILE.exists());
		JsonNode answer = AgentTestSupport.call("id", null);
		assertEquals("SUCCESS", answer.get("status").asText());
		assertEquals(HostPlatform.current().name(), answer.get("agentOS").asText());
		assertEquals(AgentTestSupport.VIN, answer.get("vin").asText());
		assertEquals("MEVD17.2.6", answer.get("devInfo").asText());
		JsonNode vfs = answer.get("vehicleData");
		assertEquals("MEVD1726", vfs.get("dmet").asText());
		assertEquals("00002a7c-005.010.001", vfs.get("vid").get("bootloaderId").asText());
		assertEquals("00002a7d-012.004.003", vfs.get("vid").get("softwareId").asText());
		assertEquals("00002a7e-012.004.003", vfs.get("vid").get("calibrationId").asText());
		assertEquals("00000f01-003.001.000", vfs.get("vid").get("codingId").asText());
		assertEquals("A1A2A3A4A5A6", vfs.get("cd").get("records").get("3000").asText());
		assertTrue(vfs.get("vl").isNull());
		assertTrue(CodingBackupFiles.FILE.exists());
		JsonNode saved = CodingBackupFiles.read();
		assertEquals(vfs.get("cd"), saved.get("cd"));
		assertEquals(vfs.get("vid"), saved.get("vid"));
		assertEquals("MEVD1726", saved.get("dmet").asText());
	}
}
