package com.garmerel.agent.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.garmerel.agent.AgentTestSupport;
import com.garmerel.data.Datalog;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** /getlogs lists a finished log by the id /getlog and /clearlog take; /clearlog deletes it. */
public class LogListJobTest {
	private final String name = AgentTestSupport.VIN + "-null-" + DashTestSupport.newId() + ".csv";

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startAgent();
	}

	@After
	public void cleanUp() {
		FileUtils.deleteQuietly(new File("log", name));
		FileUtils.deleteQuietly(new File("log", name + ".ready"));
		FileUtils.deleteQuietly(new File("log", name + ".uploaded"));
	}

	@Test
	public void aLogIsListedThenDeleted() throws Exception {
		FileUtils.writeStringToFile(new File("log", name), "Time,RPM,Stock Tune,null,\n0.0,800.0,\n", "UTF-8");
		FileUtils.writeStringToFile(new File("log", name + ".ready"), "", "UTF-8");
		assertTrue(listed(name));
		Datalog log = new Datalog();
		log.setId(name);
		assertTrue(AgentTestSupport.call("clearlog", log).asBoolean());
		assertFalse(new File("log", name).exists());
		assertFalse(listed(name));
	}

	private static boolean listed(String id) throws Exception {
		for (JsonNode log : AgentTestSupport.call("getlogs", null)) {
			if (id.equals(log.get("id").asText())) {
				return true;
			}
		}
		return false;
	}
}
