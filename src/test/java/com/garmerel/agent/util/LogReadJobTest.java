package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;

import com.garmerel.agent.AgentTestSupport;
import com.garmerel.data.Datalog;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** /getlog: the text of the log file, empty for an unknown id. */
public class LogReadJobTest {
	private final String name = AgentTestSupport.VIN + "-null-" + DashTestSupport.newId() + ".csv";

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startAgent();
	}

	@After
	public void cleanUp() {
		FileUtils.deleteQuietly(new File("log", name));
	}

	@Test
	public void getLogAnswersTheFileText() throws Exception {
		String text = "Time,RPM,Stock Tune,null,\n0.0,800.0,\n0.05,812.0,\n";
		FileUtils.writeStringToFile(new File("log", name), text, "UTF-8");
		Datalog log = new Datalog();
		log.setId(name);
		assertEquals(text, AgentTestSupport.call("getlog", log).get("data").asText());
		log.setId("unknown.csv");
		assertEquals("", AgentTestSupport.call("getlog", log).get("data").asText());
	}
}
