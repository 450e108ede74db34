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
	public void exhaustFlapOpenSucceeds() throws Exception {
		assertEquals("SUCCESS", AgentTestSupport.call("exhaustflap", Collections.singletonMap("state", "OPEN")).get("status").asText());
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
