package com.garmerel.agent.util;

import static org.junit.Assert.assertTrue;

import com.garmerel.agent.AgentTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResetEcuJobTest {

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
	}

	@Test
	public void resetEcuResetsTheEcus() throws Exception {
		int from = AgentTestSupport.carLogLines();
		assertTrue(AgentTestSupport.call("resetecu", null).asBoolean());
		AgentTestSupport.carSaw(from, "F4->DF 11 01");
	}
}
