package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garmerel.agent.AgentTestSupport;
import com.garmerel.data.AgentSettings;
import com.garmerel.data.Units;

import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.util.SocketUtils;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * ServerConnector's tasks against the server stand-in (stubs/server) on 127.0.0.9: /ac on port 80
 * and SSH on 29019 as the code has them fixed, /log on a free port.
 */
public class ServerLinkJobsTest {
	private static final String SERVER = "127.0.0.9";
	private static final File SERVER_LOG = new File("target/server-test.log");
	private static Process server;
	private static int logsPort;
	private static long serverLogSeen;
	private ServerConnector connector;
	private Endpoint car;
	private final ListAppender<ILoggingEvent> logged = new ListAppender<>();

	@BeforeClass
	public static void startServer() throws Exception {
		AgentTestSupport.startCar();
		File jar = new File("stubs/server/target/agent-server-stub.jar");
		if (!jar.exists() || new File("stubs/server/src/main/java/stub/server/AgentServerStub.java").lastModified() > jar.lastModified()) {
			Process build = new ProcessBuilder("mvn", "-q", "-B", "-f", "stubs/server/pom.xml", "package", "-DskipTests")
					.redirectErrorStream(true).redirectOutput(new File("target/server-test-build.log")).start();
			assertEquals("stand-in build, see target/server-test-build.log", 0, build.waitFor());
		}
		logsPort = SocketUtils.findAvailableTcpPort();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", jar.getPath(), "--bind", SERVER,
				"--http-port", "80", "--logs-port", "" + logsPort, "--ssh-port", "29019", "--state", "stubs/server/state.json",
				"--log-dir", "target/server-test-uploads", "--host-key", "target/server-test-hostkey.ser")
				.redirectErrorStream(true).redirectOutput(SERVER_LOG).start();
		serverLog("stand-in up");
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Before
	public void setUp() throws Exception {
		serverLogSeen = Files.readAllLines(SERVER_LOG.toPath()).size();
		car = VehicleSession.vehicle;
		connector = new ServerConnector();
		connector.serverHost = SERVER;
		connector.recodeServerHost = SERVER;
		connector.logsHost = SERVER;
		connector.logsPort = "" + logsPort;
		connector.dmeAdapter = new FlashService();
		logged.start();
		((Logger) LoggerFactory.getLogger(ServerConnector.class)).addAppender(logged);
	}

	@After
	public void tearDown() throws Exception {
		((Logger) LoggerFactory.getLogger(ServerConnector.class)).detachAppender(logged);
		connector.disconnect(true);
		VehicleSession.vehicle = car;
		ServerConnector.agentConfig = null;
		ServerConnector.setAgentJwt(null);
		for (String flag : new String[] { "vinNotRegisteredNotified", "serverUnavailableNotified" }) {
			Field f = ServerConnector.class.getDeclaredField(flag);
			f.setAccessible(true);
			f.set(null, false);
		}
	}

	@Test
	public void agentConfigComesFromTheServer() throws Exception {
		ServerConnector.setAgentJwt("test-jwt");
		AgentSettings settings = connector.fetchAgentConfig(true, VehicleSession.vehicle);
		assertEquals(AgentTestSupport.VIN, settings.getVd().getVin());
		assertEquals("127.0.0.1", settings.getRecoderHost());
		assertEquals(Units.METRIC, settings.getUnits());
		assertEquals(2, settings.getChannelList().size());
		assertTrue(ServerConnector.getAgentConfig() == settings);
		assertTrue(serverLog("/ac from").contains("vin=" + AgentTestSupport.VIN) && serverLog("/ac from").endsWith("agentjwt=set"));
	}

	@Test
	public void tunnelIsKeptAndDropped() throws Exception {
		run("startObdLink");
		assertTrue(connector.connectTunnel());
		serverLog("granted");
		run("keepAlive");
		serverLog("ssh keep-alive from " + AgentTestSupport.VIN);
		connector.disconnect(true);
		serverLog("ssh session closed for " + AgentTestSupport.VIN);
	}

	@Test
	public void tunnelIsRefusedForAnUnregisteredVin() throws Exception {
		run("startObdLink");
		VehicleSession.vehicle = new NetworkVehicle("WBA00000000000009", "DIAGADR10", car.getInetAddress());
		assertFalse(connector.connectTunnel());
		assertTrue(logged().contains(MessageBundle.getMessage("agent.vin.notregistered", "WBA00000000000009")));
	}

	@Test
	public void tunnelToADownServerLogsItUnavailable() throws Exception {
		run("startObdLink");
		connector.serverHost = "127.0.0.1";
		connector.recodeServerHost = "127.0.0.1";
		assertFalse(connector.connectTunnel());
		assertTrue(logged().contains(MessageBundle.getMessage("server.unavailable.noac", AgentTestSupport.VIN)));
	}

	@Test
	public void obdLinkReachesTheCarThroughTheTunnel() throws Exception {
		run("startObdLink");
		assertTrue(connector.connectTunnel());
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
	}

	@Test
	public void backupThatNeedsSyncIsSavedAgain() throws Exception {
		CodingBackupFiles.FILE.getParentFile().mkdirs();
		FileUtils.writeStringToFile(CodingBackupFiles.FILE, "{\"v\":\"" + AgentTestSupport.VIN + "\",\"ns\":true,\"lmid\":\"4711\"}", StandardCharsets.UTF_8);
		run("syncFlashData");
		assertFalse(CodingBackupFiles.read().get("ns").asBoolean());
		assertEquals("4711", CodingBackupFiles.read().get("lmid").asText());
		CodingBackupFiles.remove();
	}

	@Test
	public void finishedLogIsUploaded() throws Exception {
		String name = AgentTestSupport.VIN + "-4711-" + System.nanoTime() + ".csv";
		File csv = new File("log", name);
		FileUtils.writeStringToFile(csv, "Time,RPM\n0.0,800.0\n", StandardCharsets.UTF_8);
		new File("log", name + ".ready").createNewFile();
		run("uploadLogs");
		assertTrue(serverLog("/log from").contains(name + " (" + csv.length() + " bytes) vin=" + AgentTestSupport.VIN + " mapId=4711 duration=0"));
		assertTrue(new File("log", name + ".uploaded").exists());
		assertEquals(FileUtils.readFileToString(csv, StandardCharsets.UTF_8),
				FileUtils.readFileToString(new File("target/server-test-uploads/" + AgentTestSupport.VIN, name), StandardCharsets.UTF_8));
		FileUtils.deleteQuietly(csv);
		FileUtils.deleteQuietly(new File("log", name + ".uploaded"));
	}

	private void run(String task) throws Exception {
		Method m = ServerConnector.class.getDeclaredMethod(task);
		m.setAccessible(true);
		m.invoke(connector);
	}

	private List<String> logged() {
		return logged.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList());
	}

	/** The stand-in's last log line of this test containing text, waited for up to 10 s. */
	private static String serverLog(String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			List<String> lines = Files.readAllLines(SERVER_LOG.toPath()).stream().skip(serverLogSeen).filter(l -> l.contains(text)).collect(Collectors.toList());
			if (!lines.isEmpty()) {
				return lines.get(lines.size() - 1);
			}
			assertTrue("stand-in ended: " + Files.readAllLines(SERVER_LOG.toPath()), server.isAlive());
			Thread.sleep(100);
		}
		throw new AssertionError("stand-in never logged " + text + ": " + Arrays.toString(Files.readAllLines(SERVER_LOG.toPath()).toArray()));
	}
}
