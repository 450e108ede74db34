package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garmerel.agent.AgentTestSupport;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** /startlogging and /stoplogging: the car's values go to a CSV under log/, marked ready at the stop. */
public class LoggingJobTest {
	private File csv;

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
		DashTestSupport.writeBackup();
	}

	@After
	public void stop() throws Exception {
		DashTestSupport.stopDash();
		for (String suffix : new String[] { "", ".ready", ".uploaded" }) {
			FileUtils.deleteQuietly(csv == null ? null : new File(csv.getPath() + suffix));
		}
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		CodingBackupFiles.remove();
	}

	@Test
	public void loggingWritesTheCarValuesToACsv() throws Exception {
		String id = DashTestSupport.newId();
		assertEquals("STARTED", AgentTestSupport.call("startlogging", DashTestSupport.request("LOGSTREAM", id,
				DashTestSupport.channel("4807", "Coolant", "signed", 2))).get("status").asText());
		Thread.sleep(1500);
		assertEquals("STARTED", AgentTestSupport.call("stoplogging", DashTestSupport.request("FINISH", id))
				.get("status").asText());
		// named <vin>-<map id>-<request id>.csv
		csv = FileUtils.listFiles(new File("log"), new String[] { "csv" }, false).stream()
				.filter(f -> f.getName().endsWith("-" + id + ".csv")).findFirst().get();
		assertTrue(new File(csv.getPath() + ".ready").exists() || new File(csv.getPath() + ".uploaded").exists());
		List<String> lines = FileUtils.readLines(csv, "UTF-8");
		assertTrue(lines.get(0), lines.get(0).startsWith("Time,Coolant,"));
		assertTrue(lines.size() > 3);
		for (String row : lines.subList(1, lines.size())) {
			double coolant = Double.parseDouble(row.split(",")[1]);
			assertTrue(row, coolant >= -40 && coolant <= 140);
		}
	}

	@Test
	public void anOfflineLogIsKeptUnderANewId() throws Exception {
		List<File> before = (List<File>) FileUtils.listFiles(new File("log"), new String[] { "csv" }, false);
		assertEquals("STARTED", AgentTestSupport.call("startlogging", DashTestSupport.request("LOGSTREAM", "offline",
				DashTestSupport.channel("4807", "Coolant", "signed", 2))).get("status").asText());
		Thread.sleep(1500);
		AgentTestSupport.call("stoplogging", DashTestSupport.request("FINISH", "offline"));
		csv = FileUtils.listFiles(new File("log"), new String[] { "csv" }, false).stream()
				.filter(f -> !before.contains(f)).findFirst().orElse(null);
		assertTrue("the offline log is gone", csv != null);
		assertTrue(new File(csv.getPath() + ".ready").exists() || new File(csv.getPath() + ".uploaded").exists());
	}
}
