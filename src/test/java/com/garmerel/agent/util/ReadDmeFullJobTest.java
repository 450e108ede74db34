package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.garmerel.agent.AgentTestSupport;

import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

/** 4096 reads of 1 KB: about 45 s against the stand-in car. */
public class ReadDmeFullJobTest {

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
	}

	@Test
	public void readDmeFullAnswersTheWholeFlash() throws Exception {
		JsonNode answer = AgentTestSupport.call("readdmefull", null);
		assertEquals("SUCCESS", answer.get("status").asText());
		byte[] data = Base64.getDecoder().decode(answer.get("data").asText());
		assertEquals(0x400000, data.length);
		assertTrue(ReadDmeJobTest.holdsAt(data, 0x1F0000, ReadDmeJobTest.DST));
	}
}
