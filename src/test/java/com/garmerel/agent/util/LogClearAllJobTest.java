package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.garmerel.agent.AgentTestSupport;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** /clearlogs: empties log/. */
public class LogClearAllJobTest {

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startAgent();
	}

	@Test
	public void clearLogsEmptiesTheLogDirectory() throws Exception {
		File dir = new File("log");
		String[] before = dir.list();
		// the job deletes every log; run it only where there are none but the test's own
		assumeTrue(before == null || before.length == 0);
		String name = AgentTestSupport.VIN + "-null-" + DashTestSupport.newId() + ".csv";
		FileUtils.writeStringToFile(new File(dir, name), "Time,RPM,Stock Tune,null,\n", "UTF-8");
		FileUtils.writeStringToFile(new File(dir, name + ".ready"), "", "UTF-8");
		assertTrue(AgentTestSupport.call("clearlogs", null).asBoolean());
		assertEquals(0, dir.list().length);
	}
}
