package com.garmerel.agent.util;

import com.garmerel.agent.AgentTestSupport;
import com.garmerel.data.VehicleFlashState;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Requests for the dash and logging jobs, as the web client sends them, against the stand-in car.
 */
final class DashTestSupport {
	private DashTestSupport() {
	}

	/** The agent streams only for a car with a coding backup (as /id leaves one). */
	static void writeBackup() throws Exception {
		CodingBackupFiles.write(new VehicleFlashState());
	}

	/** A channel shown in the dash: the stand-in car has 4205 (0..7000, 2 bytes) and 4807 (-40..140). */
	static Map<String, Object> channel(String pid, String name, String type, int bytes) {
		Map<String, Object> c = new HashMap<>();
		c.put("pid", pid);
		c.put("name", name);
		c.put("units", "-");
		c.put("type", type);
		c.put("bytes", bytes);
		c.put("showInDash", true);
		return c;
	}

	static Map<String, Object> request(String type, String id, Object... channels) {
		Map<String, Object> r = new HashMap<>();
		r.put("diagRequestType", type);
		r.put("requestId", id);
		r.put("units", "METRIC");
		r.put("pressurePreference", "RELATIVE");
		r.put("channelList", Arrays.asList(channels));
		return r;
	}

	/** No dashes: a log file name must have exactly two. */
	static String newId() {
		return "t" + System.nanoTime();
	}

	/** Stops the dash and clears the agent's channel list, so its poll starts no dash after the test. */
	static void stopDash() throws Exception {
		AgentTestSupport.call("stopdash", request("CANCEL", newId()));
		AgentTestSupport.call("channels", Collections.emptyMap());
	}

	/** The next message containing text, or null after the timeout. */
	static String await(BlockingQueue<String> messages, String text, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		for (String m; (m = messages.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (m.contains(text)) {
				return m;
			}
		}
		return null;
	}

	/** Values of pid in a /queue/dashdata message such as ["4205+3993.0","4807+12.0"]. */
	static double valueOf(String dashData, String pid) {
		List<String> entries = Arrays.asList(dashData.replaceAll("[\\[\\]\"]", "").split(","));
		for (String e : entries) {
			if (e.startsWith(pid + "+")) {
				return Double.parseDouble(e.substring(pid.length() + 1));
			}
		}
		throw new AssertionError(pid + " not in " + dashData);
	}
}
