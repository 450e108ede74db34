package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.garmerel.agent.AgentTestSupport;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.messaging.simp.stomp.StompSession;

/** /stopdash: the stream ends and no more values reach the client. */
public class DashStopJobTest {

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
		DashTestSupport.writeBackup();
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		CodingBackupFiles.remove();
	}

	@Test
	public void stopEndsTheStream() throws Exception {
		BlockingQueue<String> data = new LinkedBlockingQueue<>();
		StompSession s = AgentTestSupport.listen("/queue/dashdata", data);
		try {
			assertEquals("STARTED", AgentTestSupport.call("startdash", DashTestSupport.request("STREAM",
					DashTestSupport.newId(), DashTestSupport.channel("4807", "Coolant", "signed", 2))).get("status").asText());
			assertNotNull(DashTestSupport.await(data, "4807+", 10));
			DashTestSupport.stopDash();
			assertFalse(DiagService.getLogWriter().isRunning());
			Thread.sleep(300);
			data.clear();
			assertEquals(null, data.poll(1, TimeUnit.SECONDS));
		} finally {
			s.disconnect();
		}
	}
}
