package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		File aside = new File("target/log-aside");
		// the job deletes every log: the logs already there wait aside
		FileUtils.deleteQuietly(aside);
		if (dir.exists()) {
			FileUtils.moveDirectory(dir, aside);
		}
		try {
			String name = AgentTestSupport.VIN + "-null-" + DashTestSupport.newId() + ".csv";
			FileUtils.writeStringToFile(new File(dir, name), "Time,RPM,Stock Tune,null,\n", "UTF-8");
			assertTrue(AgentTestSupport.call("clearlogs", null).asBoolean());
			assertEquals(0, dir.list().length);
		} finally {
			if (aside.exists()) {
				FileUtils.copyDirectory(aside, dir);
				FileUtils.deleteQuietly(aside);
			}
		}
	}
}
