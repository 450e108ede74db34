package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.garmerel.agent.AgentTestSupport;

import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * /readcodes and /clearcodes against the stand-in car. Clearing empties the car's fault memory for
 * the rest of the run, so the read runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FaultCodesJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
	}

	/**
	 * The codes answered are those the car's ECUs list for 19 02 0C (the car starts with codes in
	 * FEM_GW, DME, EGS and KOMBI; a flash in another test clears them), each without its status.
	 */
	@Test
	public void a_readCodesAnswersTheCodesTheCarHolds() throws Exception {
		Set<String> held = new TreeSet<>();
		for (String line : Session2.runAndClose((byte) 0xDF, VehicleSession.vehicle, "19 02 0C", null).split("\n")) {
			String[] b = line.trim().substring(Math.min(line.trim().length(), 16)).split(" ");
			for (int i = 0; i + 3 < b.length; i += 4) {
				held.add(line.substring(0, 2) + ":" + b[i] + b[i + 1] + b[i + 2]);
			}
		}
		JsonNode answer = AgentTestSupport.call("readcodes", null);
		assertEquals("SUCCESS", answer.get("status").asText());
		Set<String> answered = new TreeSet<>();
		for (String[] ecu : new String[][] { { "10", "Gateway (FEM_GW)" }, { "12", "Engine (DME)" },
				{ "18", "Transmission Control (EGS)" }, { "60", "Dash Cluster (KOMBI)" } }) {
			for (JsonNode dtc : answer.get("codes").path(ecu[1])) {
				answered.add(ecu[0] + ":" + dtc.get("code").asText());
			}
		}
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
