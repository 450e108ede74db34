// STAND-IN for the agent's own server, for local tests only. This is NOT the real server.
// It answers the three things ServerConnector uses and nothing else:
//   POST /ac   (server.host, port 80 in the agent)  -> AgentSettings JSON for a registered VIN
//   POST /log  (logs.host:logs.port)                -> stores the uploaded log file, answers 200
//   SSH        (recode.server.host:29019)           -> user = VIN, "none" auth for registered VINs,
//                                                      remote port forwarding (ssh -R) allowed
// It grants no licence: the answer never carries a licence/unlock flag.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.sshd.common.channel.RequestHandler;
import org.apache.sshd.common.global.KeepAliveHandler;
import org.apache.sshd.common.session.ConnectionService;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.AbstractUserAuth;
import org.apache.sshd.server.auth.AbstractUserAuthFactory;
import org.apache.sshd.server.auth.UserAuth;
import org.apache.sshd.server.forward.ForwardingFilter;
import org.apache.sshd.server.forward.TcpForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.Executors;

public class AgentServerStub {

	/** Only the AgentSettings members the agent reads; anything else in the state file is dropped. */
	static final List<String> SETTINGS_KEYS = List.of("recoderHost", "channelList", "autolog", "autologThres",
			"autostart", "units", "pressurePreference");

	static final ObjectMapper JSON = new ObjectMapper();
	static ObjectNode defaults;
	static final Map<String, ObjectNode> vins = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	static Path logDir;

	static void log(String msg) {
		System.out.println(new Date() + " " + msg);
		System.out.flush();
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("org.slf4j.simpleLogger.log.org.apache.sshd", "warn");
		String bind = "0.0.0.0", state = null, hostKey = "hostkey.ser";
		int httpPort = 80, logsPort = 80, sshPort = 29019;
		logDir = Paths.get("uploaded-logs");
		List<String> extraVins = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			String a = args[i], v = i + 1 < args.length ? args[i + 1] : null;
			switch (a) {
				case "--bind": bind = v; i++; break;
				case "--http-port": httpPort = Integer.parseInt(v); i++; break;
				case "--logs-port": logsPort = Integer.parseInt(v); i++; break;
				case "--ssh-port": sshPort = Integer.parseInt(v); i++; break;
				case "--state": state = v; i++; break;
				case "--vin": extraVins.add(v); i++; break;
				case "--log-dir": logDir = Paths.get(v); i++; break;
				case "--host-key": hostKey = v; i++; break;
				default: throw new IllegalArgumentException("unknown option " + a
						+ " (options: --bind --http-port --logs-port --ssh-port --state --vin --log-dir --host-key)");
			}
		}
		loadState(state, extraVins);
		Files.createDirectories(logDir);

		HttpServer http = HttpServer.create(new InetSocketAddress(bind, httpPort), 50);
		http.createContext("/ac", AgentServerStub::handleAc);
		HttpServer logs = http;
		if (logsPort != httpPort) {
			logs = HttpServer.create(new InetSocketAddress(bind, logsPort), 50);
			logs.setExecutor(Executors.newCachedThreadPool());
			logs.start();
		}
		logs.createContext("/log", AgentServerStub::handleLog);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost(bind);
		sshd.setPort(sshPort);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Paths.get(hostKey)));
		sshd.setUserAuthFactories(List.of(new VinAuthFactory()));
		sshd.setForwardingFilter(new VinForwardingFilter());
		List<RequestHandler<ConnectionService>> global = new ArrayList<>();
		global.add((conn, request, wantReply, buffer) -> { // the agent's keep-alive, logged, then answered as usual
			if (!request.startsWith("keepalive@"))
				return RequestHandler.Result.Unsupported;
			log("ssh keep-alive from " + conn.getSession().getUsername() + " " + conn.getSession().getRemoteAddress());
			return KeepAliveHandler.INSTANCE.process(conn, request, wantReply, buffer);
		});
		global.addAll(ServerBuilder.DEFAULT_GLOBAL_REQUEST_HANDLERS);
		sshd.setGlobalRequestHandlers(global);
		sshd.addSessionListener(new SessionListener() {
			@Override
			public void sessionClosed(org.apache.sshd.common.session.Session session) {
				if (session.isAuthenticated())
					log("ssh session closed for " + session.getUsername() + " " + session.getRemoteAddress());
			}
		});
		sshd.start();

		log("agent server stand-in up: bind " + bind + ", /ac on http " + httpPort + ", /log on http " + logsPort
				+ ", ssh " + sshPort + ", logs stored in " + logDir.toAbsolutePath() + ", registered VINs " + vins.keySet());
		Thread.currentThread().join();
	}

	/** State file: {"defaults": {settings}, "vins": {"VIN": {settings overrides, optional "vid": {...}}}}. */
	static void loadState(String file, List<String> extraVins) throws IOException {
		JsonNode root = file != null ? JSON.readTree(new File(file)) : JSON.createObjectNode();
		defaults = JSON.createObjectNode();
		defaults.put("recoderHost", "127.0.0.1");
		defaults.put("autolog", false);
		defaults.put("autologThres", 3000);
		defaults.put("autostart", true);
		defaults.put("units", "METRIC");
		defaults.put("pressurePreference", "RELATIVE");
		defaults.set("channelList", JSON.readTree("[{\"pid\":\"4300\",\"name\":\"Engine speed\",\"units\":\"rpm\",\"type\":\"unsigned\",\"bytes\":2,\"def\":true,\"selected\":true},"
				+ "{\"pid\":\"4301\",\"name\":\"Coolant temperature\",\"units\":\"C\",\"type\":\"unsigned\",\"bytes\":1,\"add\":\"-40.0\",\"def\":true,\"selected\":true}]"));
		if (root.has("defaults"))
			defaults.setAll((ObjectNode) root.get("defaults"));
		if (root.has("vins"))
			root.get("vins").fields().forEachRemaining(e -> vins.put(e.getKey(),
					e.getValue().isObject() ? (ObjectNode) e.getValue() : JSON.createObjectNode()));
		for (String v : extraVins)
			vins.putIfAbsent(v, JSON.createObjectNode());
	}

	static boolean registered(String vin) {
		return vin != null && vins.containsKey(vin);
	}

	/** POST /ac, multipart vin/agentVersion/agentOS/agentOSVersion/ips, optional header agentjwt. */
	static void handleAc(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				reply(ex, 405, "text/plain", "POST only");
				return;
			}
			Map<String, Part> form = parseMultipart(ex);
			String vin = form.containsKey("vin") ? form.get("vin").text() : null;
			log("/ac from " + ex.getRemoteAddress() + " vin=" + vin + " agentVersion=" + text(form, "agentVersion") + " agentOS=" + text(form, "agentOS")
					+ " " + text(form, "agentOSVersion") + " ips=" + text(form, "ips")
					+ " agentjwt=" + (ex.getRequestHeaders().getFirst("agentjwt") != null ? "set" : "none"));
			ObjectNode out = JSON.createObjectNode();
			if (registered(vin)) {
				ObjectNode own = vins.get(vin);
				for (String k : SETTINGS_KEYS) {
					JsonNode n = own.has(k) ? own.get(k) : defaults.get(k);
					if (n != null)
						out.set(k, n);
				}
				ObjectNode vd = out.putObject("vd"); // VehicleFlashState keys: "v" = vin, "vid" = identification
				vd.put("v", vin);
				vd.set("vid", own.has("vid") ? own.get("vid") : JSON.createObjectNode());
			}
			// an unregistered VIN gets an empty config (the agent logs "downloaded but empty")
			reply(ex, 200, "application/json", JSON.writeValueAsString(out));
		} catch (RuntimeException e) {
			log("/ac bad request: " + e);
			reply(ex, 400, "text/plain", "bad request");
		}
	}

	/** POST /log, multipart jwt/vin/file/mapId/duration; the file is kept under logDir/VIN/. */
	static void handleLog(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				reply(ex, 405, "text/plain", "POST only");
				return;
			}
			Map<String, Part> form = parseMultipart(ex);
			Part file = form.get("file");
			String vin = text(form, "vin");
			if (file == null || vin == null || file.filename == null) {
				reply(ex, 400, "text/plain", "file and vin required");
				return;
			}
			Path dir = logDir.resolve(Paths.get(vin).getFileName().toString());
			Files.createDirectories(dir);
			Path target = dir.resolve(Paths.get(file.filename).getFileName().toString());
			Files.write(target, file.data);
			log("/log from " + ex.getRemoteAddress() + " stored " + target + " (" + file.data.length + " bytes) vin=" + vin + " mapId=" + text(form, "mapId")
					+ " duration=" + text(form, "duration") + " jwt=" + (text(form, "jwt") != null ? "set" : "none"));
			reply(ex, 200, "text/plain", "OK");
		} catch (RuntimeException e) {
			log("/log bad request: " + e);
			reply(ex, 400, "text/plain", "bad request");
		}
	}

	static String text(Map<String, Part> form, String name) {
		return form.containsKey(name) ? form.get(name).text() : null;
	}

	static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	static class Part {
		String filename;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	static Map<String, Part> parseMultipart(HttpExchange ex) throws IOException {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct == null || !ct.toLowerCase().startsWith("multipart/form-data") || !ct.contains("boundary="))
			throw new IllegalArgumentException("not multipart/form-data: " + ct);
		String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, Part> parts = new LinkedHashMap<>();
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break; // closing delimiter
			start += 2; // CRLF after delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || next < 0 || headEnd > next)
				throw new IllegalArgumentException("broken multipart body");
			String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Part p = new Part();
			p.data = Arrays.copyOfRange(body, headEnd + 4, next);
			String name = null;
			for (String h : headers.split("\r\n")) {
				if (!h.toLowerCase().startsWith("content-disposition"))
					continue;
				name = param(h, "name");
				p.filename = param(h, "filename");
			}
			if (name != null)
				parts.put(name, p);
			pos = next + 2;
		}
		return parts;
	}

	static String param(String header, String key) {
		for (String s : header.split(";")) {
			s = s.trim();
			if (s.startsWith(key + "="))
				return s.substring(key.length() + 1).replace("\"", "");
		}
		return null;
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** The agent's JSch session sets no password and no key, so it logs in with "none": granted for registered VINs only. */
	static class VinAuthFactory extends AbstractUserAuthFactory {
		VinAuthFactory() {
			super("none");
		}

		@Override
		public UserAuth createUserAuth(ServerSession session) {
			return new AbstractUserAuth("none") {
				@Override
				protected Boolean doAuth(org.apache.sshd.common.util.buffer.Buffer buffer, boolean init) {
					boolean ok = registered(getUsername());
					log("ssh login user=" + getUsername() + " from " + session.getClientAddress() + (ok ? " accepted" : " refused (VIN not registered)"));
					return ok;
				}
			};
		}
	}

	/** Remote port forwarding (tcpip-forward) for authenticated registered VINs; everything else refused. */
	static class VinForwardingFilter implements ForwardingFilter {
		@Override
		public boolean canListen(SshdSocketAddress address, org.apache.sshd.common.session.Session session) {
			boolean ok = session.isAuthenticated() && registered(session.getUsername());
			log("ssh remote forward " + address + " for " + session.getUsername() + " " + session.getRemoteAddress() + (ok ? " granted" : " refused"));
			return ok;
		}

		@Override
		public boolean canConnect(TcpForwardingFilter.Type type, SshdSocketAddress address, org.apache.sshd.common.session.Session session) {
			return false; // no local (-L) forwarding: the agent never asks for it
		}

		@Override
		public boolean canForwardAgent(org.apache.sshd.common.session.Session session, String requestType) {
			return false;
		}

		@Override
		public boolean canForwardX11(org.apache.sshd.common.session.Session session, String requestType) {
			return false;
		}
	}
}
