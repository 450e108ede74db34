package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.garmerel.agent.AgentTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConfirmUnlockJobTest {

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

	/** The backup /id saves is what /confirmunlock loads, and what it saves is what /id loads next. */
	@Test
	public void marksTheUnlockInTheSavedBackup() throws Exception {
		JsonNode read = AgentTestSupport.call("id", null).get("vehicleData");
		assertFalse(read.get("ud").asBoolean());

		JsonNode answer = AgentTestSupport.call("confirmunlock", null);
		assertEquals("SUCCESS", answer.get("status").asText());
		JsonNode unlocked = answer.get("vehicleData");
		assertTrue(unlocked.get("ud").asBoolean());
		assertEquals(read.get("cd"), unlocked.get("cd"));
		assertEquals(read.get("vid"), unlocked.get("vid"));
		assertTrue(CodingBackupFiles.read().get("ud").asBoolean());

		JsonNode loaded = AgentTestSupport.call("id", null).get("vehicleData");
		assertTrue(loaded.get("ud").asBoolean());
		assertEquals(unlocked.get("udd"), loaded.get("udd"));
		assertTrue(loaded.get("vl").isNull());
	}
}
