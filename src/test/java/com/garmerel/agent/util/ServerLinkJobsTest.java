package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garmerel.agent.AgentTestSupport;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * The agent's own ServerConnector bean and its scheduled tasks against the server stand-in that
 * AgentTestSupport starts. A refused VIN stops the OBD link for good, so that test runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerLinkJobsTest {
	private static long serverLogSeen;
	private final ListAppender<ILoggingEvent> logged = new ListAppender<>();

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
	}

	@Before
	public void setUp() throws Exception {
		serverLogSeen = Files.readAllLines(AgentTestSupport.SERVER_LOG.toPath()).size();
		logged.start();
		((Logger) LoggerFactory.getLogger(ServerConnector.class)).addAppender(logged);
	}

	@After
	public void tearDown() {
		((Logger) LoggerFactory.getLogger(ServerConnector.class)).detachAppender(logged);
		new DiagService().setState(DiagService.DiagState.READY);
	}

	@Test
	public void a_agentConfigIsFetchedFromTheServer() throws Exception {
		serverLogSeen = 0;
		assertTrue(serverLog("/ac from").contains("vin=" + AgentTestSupport.VIN));
		for (int i = 0; i < 50 && ServerConnector.getAgentConfig() == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(AgentTestSupport.VIN, ServerConnector.getAgentConfig().getVd().getVin());
	}

	@Test
	public void b_finishedLogIsUploaded() throws Exception {
		String name = AgentTestSupport.VIN + "-4711-" + System.nanoTime() + ".csv";
		File csv = new File("log", name);
		FileUtils.writeStringToFile(csv, "Time,RPM\n0.0,800.0\n", StandardCharsets.UTF_8);
		new File("log", name + ".ready").createNewFile();
		try {
			assertTrue(serverLog("/log from").contains(name + " (" + csv.length() + " bytes) vin=" + AgentTestSupport.VIN + " mapId=4711 duration=0"));
			assertEquals(FileUtils.readFileToString(csv, StandardCharsets.UTF_8),
					FileUtils.readFileToString(new File("target/server-test-uploads/" + AgentTestSupport.VIN, name), StandardCharsets.UTF_8));
		} finally {
			FileUtils.deleteQuietly(csv);
			FileUtils.deleteQuietly(new File("log", name + ".ready"));
			FileUtils.deleteQuietly(new File("log", name + ".uploaded"));
		}
	}

	@Test
	public void c_backupThatNeedsSyncIsSavedAgain() throws Exception {
		CodingBackupFiles.FILE.getParentFile().mkdirs();
		FileUtils.writeStringToFile(CodingBackupFiles.FILE, "{\"v\":\"" + AgentTestSupport.VIN + "\",\"ns\":true,\"lmid\":\"4711\"}", StandardCharsets.UTF_8);
		try {
			for (int i = 0; i < 50 && CodingBackupFiles.read().get("ns").asBoolean(); i++) {
				Thread.sleep(100);
			}
			assertFalse(CodingBackupFiles.read().get("ns").asBoolean());
			assertEquals("4711", CodingBackupFiles.read().get("lmid").asText());
		} finally {
			CodingBackupFiles.remove();
		}
	}

	@Test
	public void d_stopForFlashOpensTheTunnelToTheCar() throws Exception {
		assertEquals("SUCCESS", AgentTestSupport.call("stopforflash", null).get("status").asText());
		String forward = serverLog("granted");
		int port = Integer.parseInt(forward.replaceAll(".*remote forward [^:]*:(\\d+) .*", "$1"));
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			s.setSoTimeout(10000);
			s.getOutputStream().write(new byte[] { 0, 0, 0, 5, 0, 1, (byte) 0xF4, 0x12, 0x22, (byte) 0xF1, (byte) 0x90 });
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] body;
			do {
				body = new byte[in.readInt()];
				in.readShort();
				in.readFully(body);
			} while (body.length < 5 || body[2] != 0x62);
			assertEquals(AgentTestSupport.VIN, new String(body, 5, body.length - 5, StandardCharsets.US_ASCII));
		}
		new DiagService().setState(DiagService.DiagState.READY);
		serverLog("ssh keep-alive from " + AgentTestSupport.VIN);
	}

	@Test
	public void da_theServersHostKeyIsRecordedAndTrustedAgain() throws Exception {
		assertTrue(FileUtils.readFileToString(AgentTestSupport.KNOWN_HOSTS, StandardCharsets.UTF_8).startsWith("[" + AgentTestSupport.SERVER + "]:29019 "));
		assertEquals("SUCCESS", AgentTestSupport.call("stopforflash", null).get("status").asText());
	}

	@Test
	public void e_stopForFlashToADownServerAnswersNoConnection() throws Exception {
		AgentTestSupport.stopServer();
		try {
			assertEquals("NO_CONN", AgentTestSupport.call("stopforflash", null).get("status").asText());
			assertTrue(logged().contains(MessageBundle.getMessage("server.unavailable.noac", AgentTestSupport.VIN)));
		} finally {
			AgentTestSupport.startServer();
		}
	}

	@Test
	public void f_stopForFlashForAnUnregisteredVinIsRefused() throws Exception {
		Endpoint car = VehicleSession.vehicle;
		VehicleSession.vehicle = new NetworkVehicle("WBA00000000000009", "DIAGADR10", car.getInetAddress());
		try {
			assertEquals("NO_CONN", AgentTestSupport.call("stopforflash", null).get("status").asText());
			assertTrue(logged().contains(MessageBundle.getMessage("agent.vin.notregistered", "WBA00000000000009")));
			assertTrue(serverLog("ssh login user=WBA00000000000009").contains("refused"));
		} finally {
			VehicleSession.vehicle = car;
		}
	}

	private List<String> logged() {
		return logged.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList());
	}

	/** The stand-in's last log line of this test containing text, waited for up to 10 s. */
	private static String serverLog(String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			List<String> lines = Files.readAllLines(AgentTestSupport.SERVER_LOG.toPath()).stream().skip(serverLogSeen)
					.filter(l -> l.contains(text)).collect(Collectors.toList());
			if (!lines.isEmpty()) {
				return lines.get(lines.size() - 1);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the server stand-in never logged " + text);
	}
}
