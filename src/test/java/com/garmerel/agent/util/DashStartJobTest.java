package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garmerel.agent.AgentTestSupport;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.messaging.simp.stomp.StompSession;

/** /startdash: the DataLogger reads the channels from the stand-in car and streams states and values. */
public class DashStartJobTest {

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
		DashTestSupport.writeBackup();
	}

	@After
	public void stop() throws Exception {
		AgentTestSupport.startCar();
		DashTestSupport.stopDash();
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		CodingBackupFiles.remove();
	}

	@Test
	public void startStreamsStatesAndCarValues() throws Exception {
		BlockingQueue<String> status = new LinkedBlockingQueue<>(), data = new LinkedBlockingQueue<>();
		StompSession s1 = AgentTestSupport.listen("/queue/dashstatus", status);
		StompSession s2 = AgentTestSupport.listen("/queue/dashdata", data);
		try {
			assertEquals("STARTED", AgentTestSupport.call("startdash", DashTestSupport.request("STREAM",
					DashTestSupport.newId(), DashTestSupport.channel("4205", "RPM", "unsigned", 2))).get("status").asText());
			assertNotNull(DashTestSupport.await(status, "STARTING", 10));
			assertNotNull(DashTestSupport.await(status, "CONNECTING", 10));
			assertNotNull(DashTestSupport.await(status, "RUNNING", 10));
			double first = DashTestSupport.valueOf(DashTestSupport.await(data, "4205+", 10), "4205");
			double later = first;
			for (int i = 0; i < 40 && later == first; i++) {
				later = DashTestSupport.valueOf(DashTestSupport.await(data, "4205+", 10), "4205");
			}
			// the car's engine speed moves between 0 and 7000
			assertTrue(first >= 0 && first <= 7000 && later >= 0 && later <= 7000);
			assertNotEquals(first, later, 0.0);
		} finally {
			s1.disconnect();
			s2.disconnect();
		}
	}

	@Test
	public void sameRequestIdOnlyUpdatesTheRunningDash() throws Exception {
		String id = DashTestSupport.newId();
		Object channel = DashTestSupport.channel("4205", "RPM", "unsigned", 2);
		BlockingQueue<String> status = new LinkedBlockingQueue<>();
		StompSession s = AgentTestSupport.listen("/queue/dashstatus", status);
		try {
			assertEquals("STARTED", AgentTestSupport.call("startdash", DashTestSupport.request("STREAM", id, channel))
					.get("status").asText());
			assertNotNull(DashTestSupport.await(status, "RUNNING", 10));
			DataLogger logger = DiagService.getLogWriter();
			assertEquals("ACCEPTED", AgentTestSupport.call("startdash", DashTestSupport.request("STREAM", id, channel))
					.get("status").asText());
			assertSame(logger, DiagService.getLogWriter());
			assertEquals(null, status.poll(1, TimeUnit.SECONDS));
		} finally {
			s.disconnect();
		}
	}

	@Test
	public void aCarThatRefusesTheConnectionStopsTheDash() throws Exception {
		VehicleSession.vehicle = new NetworkVehicle(AgentTestSupport.VIN, "DIAGADR10", InetAddress.getByName("127.0.0.3"));
		BlockingQueue<String> status = new LinkedBlockingQueue<>();
		StompSession s = AgentTestSupport.listen("/queue/dashstatus", status);
		try {
			assertEquals("STARTED", AgentTestSupport.call("startdash", DashTestSupport.request("STREAM",
					DashTestSupport.newId(), DashTestSupport.channel("4205", "RPM", "unsigned", 2))).get("status").asText());
			assertNotNull(DashTestSupport.await(status, "STOPPED", 30));
		} finally {
			s.disconnect();
		}
	}

	@Test
	public void withoutCarTheStartFailsAfterItsWait() throws Exception {
		VehicleSession.vehicle = null;
		long t0 = System.currentTimeMillis();
		assertEquals("FAILED_VEHICLE_NOT_FOUND", AgentTestSupport.call("startdash", DashTestSupport.request("STREAM",
				DashTestSupport.newId(), DashTestSupport.channel("4205", "RPM", "unsigned", 2))).get("status").asText());
		assertTrue(System.currentTimeMillis() - t0 >= 10000);
	}
}
