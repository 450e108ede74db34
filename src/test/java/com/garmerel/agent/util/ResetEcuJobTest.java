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
	public void resetEcuAnswersTrue() throws Exception {
		assertTrue(AgentTestSupport.call("resetecu", null).asBoolean());
	}
}
