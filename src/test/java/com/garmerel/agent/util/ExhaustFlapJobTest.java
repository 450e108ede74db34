package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;

import com.garmerel.agent.AgentTestSupport;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExhaustFlapJobTest {

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
	}

	@Test
	public void exhaustFlapOpenReachesTheDme() throws Exception {
		int from = AgentTestSupport.carLogLines();
		assertEquals("SUCCESS", AgentTestSupport.call("exhaustflap", Collections.singletonMap("state", "OPEN")).get("status").asText());
		AgentTestSupport.carSaw(from, "F4->12 2F 60 FD 03 14 7A FA FF");
	}

	@Test
	public void exhaustFlapFailsWhileFlashing() throws Exception {
		new DiagService().setState(DiagService.DiagState.FLASHING);
		try {
			assertEquals("FAILED_INTERNAL_ERROR",
					AgentTestSupport.call("exhaustflap", Collections.singletonMap("state", "CLOSE")).get("status").asText());
		} finally {
			new DiagService().setState(DiagService.DiagState.READY);
		}
	}
}
