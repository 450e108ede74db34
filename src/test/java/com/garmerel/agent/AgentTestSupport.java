package com.garmerel.agent;

import com.fasterxml.jackson.databind.JsonNode;
import com.garmerel.agent.util.NetworkVehicle;
import com.garmerel.agent.util.VehicleSession;

import java.io.File;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.messaging.converter.CompositeMessageConverter;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.converter.MessageConverter;
import org.springframework.messaging.converter.StringMessageConverter;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.util.MimeTypeUtils;
import org.springframework.util.SocketUtils;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;
import org.springframework.web.socket.sockjs.client.SockJsClient;
import org.springframework.web.socket.sockjs.client.Transport;
import org.springframework.web.socket.sockjs.client.WebSocketTransport;

/**
 * Shared test setup: the stand-in car on 127.0.0.1, the server stand-in on 127.0.0.9 (/ac on port 80
 * and SSH on 29019 as the code fixes them), the agent's Spring context pointed at both and a STOMP
 * client that talks to it as the web client does.
 */
public final class AgentTestSupport {
	public static final int PORT = Integer.getInteger("agent.test.port", 18080);
	public static final String VIN = "WBA00000000000001";
	public static final String CAR = System.getProperty("car.test.address", "127.0.0.1");
	public static final String SERVER = System.getProperty("server.test.address", "127.0.0.9");
	public static final File SERVER_LOG = new File("target/server-test.log");
	public static final File KNOWN_HOSTS = new File("target/server-test-known_hosts");
	private static final File CAR_LOG = new File("target/car-test-" + CAR + ".log");
	private static Process car;
	private static Process server;
	private static int logsPort;
	private static ConfigurableApplicationContext context;

	private AgentTestSupport() {
	}

	/** Starts the stand-in car on 127.0.0.1 once and points the agent's vehicle at it. */
	public static synchronized void startCar() throws Exception {
		if (car == null) {
			car = new ProcessBuilder("python3", "stubs/car/car.py", "--bind", CAR).redirectErrorStream(true)
					.redirectOutput(CAR_LOG).start();
			Runtime.getRuntime().addShutdownHook(new Thread(car::destroy));
			for (int i = 0; i < 100; i++) {
				try (Socket s = new Socket(CAR, 6801)) {
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
		}
		VehicleSession.vehicle = new NetworkVehicle(VIN, "DIAGADR10", InetAddress.getByName(CAR));
	}

	/** Starts the stand-in car again in its default state. */
	public static synchronized void restartCar() throws Exception {
		if (car != null) {
			car.destroy();
			car.waitFor();
			car = null;
		}
		startCar();
	}

	/** How many lines the stand-in car has logged so far. */
	public static int carLogLines() throws Exception {
		return Files.readAllLines(CAR_LOG.toPath()).size();
	}

	/** Fails unless the car logs a request containing text after line from, waited for up to 10 s. */
	public static void carSaw(int from, String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (Files.readAllLines(CAR_LOG.toPath()).stream().skip(from).anyMatch(l -> l.contains(text))) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the car never got " + text);
	}

	/** Starts the server stand-in (stubs/server, built when needed) with the test state file. */
	public static synchronized void startServer() throws Exception {
		File jar = new File("stubs/server/target/agent-server-stub.jar");
		if (!jar.exists() || new File("stubs/server/src/main/java/stub/server/AgentServerStub.java").lastModified() > jar.lastModified()) {
			Process build = new ProcessBuilder("mvn", "-q", "-B", "-f", "stubs/server/pom.xml", "package", "-DskipTests")
					.redirectErrorStream(true).redirectOutput(new File("target/server-test-build.log")).start();
			if (build.waitFor() != 0) {
				throw new AssertionError("server stand-in build failed, see target/server-test-build.log");
			}
		}
		if (logsPort == 0) {
			logsPort = SocketUtils.findAvailableTcpPort();
		}
		long seen = SERVER_LOG.exists() ? Files.readAllLines(SERVER_LOG.toPath()).size() : 0;
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", jar.getPath(), "--bind", SERVER,
				"--http-port", "80", "--logs-port", "" + logsPort, "--ssh-port", "29019", "--state", "src/test/resources/server-state.json",
				"--log-dir", "target/server-test-uploads", "--host-key", "target/server-test-hostkey.ser")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(SERVER_LOG)).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 100 && !Files.readAllLines(SERVER_LOG.toPath()).stream().skip(seen).anyMatch(l -> l.contains("stand-in up")); i++) {
			Thread.sleep(100);
		}
	}

	/** Stops the server stand-in, as a server that is down. */
	public static synchronized void stopServer() throws Exception {
		server.destroy();
		server.waitFor();
	}

	/** Switches the stand-in car's ignition, as stubs/car/ignition does (SIGUSR1 on, SIGUSR2 off). */
	public static void ignition(boolean on) throws Exception {
		new ProcessBuilder("kill", on ? "-USR1" : "-USR2", String.valueOf(car.pid())).start().waitFor();
		Thread.sleep(200);
	}

	/** Starts the server stand-in and the agent's context once, as Agent.main does after its vehicle tasks. */
	public static synchronized void startAgent() throws Exception {
		if (context == null) {
			FileUtils.deleteQuietly(SERVER_LOG);
			FileUtils.deleteQuietly(KNOWN_HOSTS);
			startServer();
			SpringApplication a = new SpringApplication(new Object[] { Agent.class });
			context = a.run("--server.port=" + PORT, "--server.host=" + SERVER, "--recode.server.host=" + SERVER,
					"--logs.host=" + SERVER, "--logs.port=" + logsPort, "--recode.server.knownhosts=" + KNOWN_HOSTS);
		}
	}

	/** Sends to /app/name as the web client does and returns the answer on /user/queue/name. */
	public static JsonNode call(String name, Object payload) throws Exception {
		StompSession session = connect();
		try {
			BlockingQueue<JsonNode> answers = new ArrayBlockingQueue<>(16);
			session.subscribe("/user/queue/" + name, new StompFrameHandler() {
				@Override
				public Type getPayloadType(StompHeaders headers) {
					return JsonNode.class;
				}

				@Override
				public void handleFrame(StompHeaders headers, Object body) {
					answers.add((JsonNode) body);
				}
			});
			Thread.sleep(200);
			session.send("/app/" + name, payload == null ? Collections.emptyMap() : payload);
			JsonNode answer = answers.poll(60, TimeUnit.SECONDS);
			if (answer == null) {
				throw new AssertionError("no answer to /app/" + name);
			}
			return answer;
		} finally {
			session.disconnect();
		}
	}

	/**
	 * Subscribes to a destination the agent sends to by itself (e.g. /queue/dashstatus) and queues each
	 * message there as text; disconnect the returned session when done.
	 */
	public static StompSession listen(String destination, BlockingQueue<String> messages) throws Exception {
		StompSession session = connect(new CompositeMessageConverter(
				Arrays.<MessageConverter>asList(new StringMessageConverter(), new MappingJackson2MessageConverter())));
		session.subscribe(destination, new StompFrameHandler() {
			@Override
			public Type getPayloadType(StompHeaders headers) {
				return MimeTypeUtils.TEXT_PLAIN.isCompatibleWith(headers.getContentType()) ? String.class : JsonNode.class;
			}

			@Override
			public void handleFrame(StompHeaders headers, Object body) {
				messages.add(body.toString());
			}
		});
		Thread.sleep(200);
		return session;
	}

	private static StompSession connect() throws Exception {
		return connect(new MappingJackson2MessageConverter());
	}

	private static StompSession connect(MessageConverter converter) throws Exception {
		Transport transport = new WebSocketTransport(new StandardWebSocketClient());
		WebSocketStompClient client = new WebSocketStompClient(new SockJsClient(Collections.singletonList(transport)));
		client.setMessageConverter(converter);
		client.setInboundMessageSizeLimit(16 * 1024 * 1024); // /readdmefull answers a 4 MB dump
		StompHeaders connect = new StompHeaders();
		connect.add("jwt", "test-jwt");
		return client.connect("ws://127.0.0.1:" + PORT + "/ws", new WebSocketHttpHeaders(), connect,
				new StompSessionHandlerAdapter() {
				}).get(10, TimeUnit.SECONDS);
	}
}
