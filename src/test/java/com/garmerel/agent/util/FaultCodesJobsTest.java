package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.garmerel.agent.AgentTestSupport;

import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * /readcodes and /clearcodes against the stand-in car in its default state. Clearing empties the
 * car's fault memory, so the read runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FaultCodesJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.restartCar();
		AgentTestSupport.startAgent();
	}

	@Test
	public void a_readCodesAnswersTheCodesTheCarHolds() throws Exception {
		JsonNode answer = AgentTestSupport.call("readcodes", null);
		assertEquals("SUCCESS", answer.get("status").asText());
		Map<String, String> answered = new TreeMap<>();
		answer.get("codes").fields().forEachRemaining(ecu -> {
			StringBuilder codes = new StringBuilder();
			ecu.getValue().forEach(dtc -> codes.append(dtc.get("code").asText()).append(' '));
			answered.put(ecu.getKey(), codes.toString().trim());
		});
		Map<String, String> held = new TreeMap<>();
		held.put("Engine (DME)", "1A2B3C CD0487");
		held.put("Dash Cluster (KOMBI)", "B7F667 E12C38");
		held.put("Transmission Control (EGS)", "E1052C");
		held.put("Gateway (FEM_GW)", "801A30");
		assertEquals(held, answered);
	}

	@Test
	public void b_clearCodesLeavesNoneToReadBack() throws Exception {
		JsonNode answer = AgentTestSupport.call("clearcodes", null);
		assertEquals("SUCCESS", answer.get("status").asText());
		assertEquals(1, answer.get("codes").size());
		assertTrue(answer.get("codes").has("No codes found."));
		assertTrue(AgentTestSupport.call("readcodes", null).get("codes").has("No codes found."));
	}
}
