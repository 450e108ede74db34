package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.garmerel.agent.AgentTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClearAdaptationsJobTest {

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
	}

	/** resetAdaptations sets a status only on failure, so a routine the car ran answers none. */
	@Test
	public void clearAdaptationsRunsTheRoutineWithoutFailure() throws Exception {
		int from = AgentTestSupport.carLogLines();
		JsonNode answer = AgentTestSupport.call("clearadaptations", null);
		assertTrue(answer.get("status").isNull());
		assertEquals(0, answer.get("codes").size());
		AgentTestSupport.carSaw(from, "F4->DF 31 01 F0 30 FF FF FF");
	}
}
