package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garmerel.agent.AgentTestSupport;
import com.garmerel.data.AgentSettings;
import com.garmerel.data.Units;
import com.garmerel.data.VehicleFlashState;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.messaging.simp.stomp.StompSession;

/** /channels: the dash the agent starts by itself (with a server config) streams the new list. */
public class DashChannelsJobTest {

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
		DashTestSupport.writeBackup();
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		ServerConnector.agentConfig = null;
		DashTestSupport.stopDash();
		CodingBackupFiles.remove();
	}

	@Test
	public void channelsChangeTheDashList() throws Exception {
		BlockingQueue<String> data = new LinkedBlockingQueue<>();
		StompSession s = AgentTestSupport.listen("/queue/dashdata", data);
		try {
			AgentTestSupport.call("startdash", DashTestSupport.request("STREAM", DashTestSupport.newId(),
					DashTestSupport.channel("4205", "RPM", "unsigned", 2)));
			assertNotNull(DashTestSupport.await(data, "4205+", 10));
			AgentSettings settings = new AgentSettings();
			settings.setVd(new VehicleFlashState());
			settings.getVd().setVin(AgentTestSupport.VIN);
			settings.setUnits(Units.METRIC);
			ServerConnector.agentConfig = settings;
			assertEquals("ACCEPTED", AgentTestSupport.call("channels", DashTestSupport.request(null, null,
					DashTestSupport.channel("4300", "Throttle", "unsigned", 1))).get("status").asText());
			AgentTestSupport.call("stopdash", DashTestSupport.request("CANCEL", DashTestSupport.newId()));
			// the agent's poll restarts the dash within 5 s, now on 4300 (0..255 in the car)
			String row = DashTestSupport.await(data, "4300+", 15);
			assertNotNull(row);
			double v = DashTestSupport.valueOf(row, "4300");
			assertEquals(127.5, v, 127.5);
		} finally {
			s.disconnect();
		}
	}
}
