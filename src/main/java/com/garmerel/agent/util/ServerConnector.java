/*
 * Connects the agent to remote services for the vehicle held in VehicleSession.vehicle: it fetches
 * agent settings over HTTP, opens an SSH reverse tunnel to the recode server and uploads finished
 * CSV logs. Spring runs several scheduled methods that each poll that shared vehicle. startObdLink
 * starts obdLink on a freshly chosen localPort and sets obdStarted, which connectTunnel requires
 * before it forwards a random remote port back to localPort. keepAlive then pings the tunnel or
 * drops it, and ensureAgentConfig, syncFlashData and uploadLogs keep settings, coding backups and
 * logs current. The session, tunnel flags and agentConfig are static and shared with
 * VehicleSession, which nulls agentConfig whenever it attaches a new vehicle. Several of these
 * methods stand down while DiagService reports flashing.
 */
package com.garmerel.agent.util;

import com.garmerel.agent.Agent;
import com.garmerel.data.AgentSettings;
import com.garmerel.data.VehicleFlashState;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.StringTokenizer;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.SocketUtils;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

@Service
@EnableScheduling
@Lazy(false)
public class ServerConnector {

	private final static Log log = LogFactory.getLog(ServerConnector.class);
	/**
	 * Host for both the reachability probe and the /ac settings endpoint, always on port 80.
	 */
	@Value("${server.host:www.agent-service.example}")
	String serverHost;
	/**
	 * SSH target of the reverse tunnel, contacted on port 29019.
	 */
	@Value("${recode.server.host:www.agent-service.example}")
	String recodeServerHost;
	@Value("${logs.host:www.agent-service.example}")
	String logsHost;
	
	@Value("${logs.port:80}")
	String logsPort;

	/**
	 * Path of the JSch known-hosts file; connectTunnel creates it if absent before JSch reads it.
	 */
	@Value("${recode.server.knownhosts:known_hosts}")
	String recodeServerKnownHosts;
	
	@Value("${car.simulated.vin:}")
	String carSimulatedVin;
	@Value("${car.simulation:false}")
	boolean carSimulation;
	
	/**
	 * Used to load coding backups, and to save them again when they are flagged for sync.
	 */
	@Autowired
	@Qualifier("fh")
	FlashService dmeAdapter;


	/**
	 * The one SSH session shared by connectTunnel, keepAlive and disconnect; null means no tunnel
	 * is held.
	 */
	private static Session session;
	/**
	 * Free local TCP port chosen when obdLink starts; the reverse forward in connectTunnel points
	 * at it.
	 */
	static int localPort;
	
	private ErrorFormatter obdLink;

	/**
	 * Set only after the remote forward is in place; keepAlive acts only while this and
	 * tunnelState are both true.
	 */
	private static boolean tunnelUp;

	/**
	 * Ensures the "logs cannot be uploaded" message is logged once per outage; it is cleared as
	 * soon as the server answers again.
	 */
	private boolean logsUnavailableNotified;



	private static boolean serverUnavailableNotified;

	/**
	 * Set when SSH authentication fails. While it is true, startObdLink stops obdLink on every
	 * tick and does not start it again.
	 */
	private static boolean vinNotRegisteredNotified;

	/**
	 * Boxed so that null can mean no tunnel attempt has finished yet; isVehicleUnlocked relies on
	 * that three-way distinction.
	 */
	private static Boolean tunnelState;

	/**
	 * Gate for connectTunnel: true only after obdLink has started, and cleared when it is torn
	 * down for an unregistered VIN.
	 */
	private static boolean obdStarted = false;

	/**
	 * Public and static so that VehicleSession can null it on a new vehicle, which makes
	 * ensureAgentConfig refetch within about a second.
	 */
	public static AgentSettings agentConfig;


	/**
	 * Sent as the "agentjwt" header on settings requests and as the "jwt" form field on log
	 * uploads; it is set from outside through setAgentJwt.
	 */
	private static String agentJwt;
	private static String getAgentJwt() {
		return agentJwt;
	}
	public static void setAgentJwt(String agentJwt) {
		ServerConnector.agentJwt = agentJwt;
	}


	/**
	 * Probes with a plain TCP connect to serverHost port 80, using a 10-second connect timeout;
	 * only an IOException counts as unreachable, and the socket is closed in finally either way.
	 */
	public final boolean isServerReachable() {
	    Socket sock = new Socket();
	    try {
	    	sock.setSoTimeout(10000);
	    	sock.connect(new InetSocketAddress(serverHost,80),10000);
	    }
	    catch (IOException ioe) {
	    	return false;
	    }
	    finally {
	    	try {
				sock.close();
			} catch (Throwable e) {
			}
	    }
	    return true;
	}

	private static String getAgentVersion() {
		return Agent.version;
	}


	/**
	 * Runs every second after a two-second delay and forces a fetch while a vehicle exists without
	 * settings; because a failed fetch leaves agentConfig null, the fetch is retried on the next
	 * tick.
	 */
	@Scheduled(fixedDelay=1000,initialDelay=2000)
	private void ensureAgentConfig() {
		if ((VehicleSession.vehicle != null) && (agentConfig == null)) {
			fetchAgentConfig(true, VehicleSession.vehicle);
		}
	}

	/**
	 * Re-saves the stored coding state through dmeAdapter, passing its last flash type, on every
	 * tick that the loaded state reports needsSync.
	 */
	@Scheduled(fixedDelay=1000,initialDelay=2000)
	private void syncFlashData() {
		if (VehicleSession.vehicle != null) {
			VehicleFlashState f;
			if ((f = dmeAdapter.loadCodingBackup(VehicleSession.vehicle, false)) != null) {
				if (f.isNeedsSync()) {
					// will resync 
					dmeAdapter.saveCodingData(f, VehicleSession.vehicle, f.getLastFlashType(), true);
				}
			}
		}
	}
	


	/**
	 * Takes the class monitor so that it cannot interleave with other class-locked teardown. It
	 * returns without acting during a flash. Each teardown step sits in its own try, so a failure
	 * or a null obdLink or session does not skip the steps after it.
	 */
	public final void disconnect(boolean suspend) {
		synchronized (ServerConnector.class) {
			if (DiagService.isFlashing())
				return;
	
			try {
				obdLink.stop();
			} catch (Throwable e) {
			}
			try {
				session.disconnect();
			} catch (Throwable e) {
			}
			try {
				DiagService.abortDiagnostics(DiagService.DiagState.READY);
			} catch (Throwable e) {
			}
			session = null;
			obdLink = null;
			tunnelUp = false;
		}
	}

	/**
	 * Runs every five seconds. A session that fails its keepalive, or is found disconnected, is
	 * disconnected and set to null, so the next connectTunnel call starts from scratch.
	 */
	@Scheduled(fixedDelay=5000)
	private static void keepAlive() {
		if (DiagService.isFlashing()) {
			return;
		}

		// tunnelState is checked for null first because the later !tunnelState unboxes it and
		// would throw on null.
		if ((session == null) || (tunnelState == null) || ((!tunnelState) || (!tunnelUp))) {
			return;
		}
		
		if (session.isConnected()) {
			try {
				// keepalive if not down
				session.sendKeepAliveMsg();
			} catch (Throwable t) {
				if (session != null) {
					try {
						session.disconnect();
					} catch (Throwable t2) {
						
					} finally {
						session = null;
					}
				}
			}
		} else {
			log.info("No connection to agent servers, will attempt reconnect. TCU flash and online recode not available until server connectivity is back..");
			try {
				session.disconnect();
			} catch (Throwable t2) {
				
			} finally {
				session = null;
			}

		}
	}

	@Scheduled(fixedDelay=1000)
	private void startObdLink() {
		// Without an attached vehicle with a positive port there is nothing for obdLink to target.
		if ((VehicleSession.vehicle == null) || (VehicleSession.vehicle.getPort() <= 0)) {
			return;
		}

		// With an unregistered VIN the link is shut down and obdStarted cleared, which also keeps
		// connectTunnel from trying again.
		if (vinNotRegisteredNotified) {
			if (DiagService.isFlashing()) {
				return;
			}
			try {
				obdLink.stop();
			} catch (Throwable t) {
			}
			obdLink = null;
			obdStarted = false;
			return;
		}
		
		if ((obdLink == null) && (VehicleSession.vehicle != null) && (VehicleSession.vehicle.getPort() > 0)) {
			if (DiagService.isFlashing())
				return;
			
			if (obdLink != null) {
				try {
					obdLink.stop();
				} catch (Throwable e) {
				}
				obdLink = null;
			}
			try {				
				// Picks a currently free local port; it is shared through localPort with
				// connectTunnel's remote forward.
				localPort = SocketUtils.findAvailableTcpPort();
				FileScanner s = new FileScanner(localPort, VehicleSession.vehicle.getInetAddress().getHostAddress(), VehicleSession.vehicle.getPort());
				s.setWorkers(10);
				obdLink = new ErrorFormatter(s);
				obdLink.start();
				
				log.info(MessageBundle.getMessage("agent.obd.up"));
				vinNotRegisteredNotified = false;
				obdStarted = true;
			} catch (Throwable e) {
				return; 
			}
		}
	}

	/**
	 * Returns false without trying unless a vehicle with a positive port exists and obdLink has
	 * started. Any previous session is torn down first, so each call builds a fresh tunnel and
	 * resets tunnelUp and tunnelState to false. The settings are refreshed unforced, which fetches
	 * only when none are held or they belong to another VIN. The SSH user name is the vehicle's
	 * VIN.
	 */
	public final boolean connectTunnel() {
		if ((VehicleSession.vehicle == null) || (VehicleSession.vehicle.getPort() <= 0) || (!obdStarted)) {
			return false;
		}

		
		if (session != null) {
			try {
				try {
					session.disconnect();
				} catch (Throwable t) {
				}
				session = null;
				tunnelUp = false;
				tunnelState = false;
			} catch (Throwable t) {
				session = null;
				tunnelUp = false;
				tunnelState = false;
			}
		}

		/*
		 * refresh config before UP or if needed
		 */
		agentConfig = fetchAgentConfig(false, VehicleSession.vehicle);

		
		try {

			JSch jsch = new JSch();
			jsch.setLogger(new JSchLogger());
			// touch creates an empty file when none exists, so setKnownHosts always has a file to
			// read.
			FileUtils.touch(new File(recodeServerKnownHosts));
			jsch.setKnownHosts(recodeServerKnownHosts);
			session = jsch.getSession(VehicleSession.vehicle.getVin(), recodeServerHost, 29019);
			java.util.Properties config = new java.util.Properties();
			// the server's key is recorded on the first contact, later a changed key is refused
			config.put("StrictHostKeyChecking", jsch.getHostKeyRepository().getHostKey("[" + recodeServerHost + "]:29019", null).length > 0 ? "yes" : "no");
			session.setConfig(config);
			// throws an exception
			session.connect(10000);

			// nextInt's upper bound is exclusive, so the remote port lies between 15000 and 63999
			// inclusive.
			int pf = ThreadLocalRandom.current().nextInt(15000, 64000);

			new StringBuilder().append("...connected, pf ").append(pf);

			// Connections to port pf on the SSH server are carried back through this session and
			// opened from this machine to the configured recoder host at localPort.
			session.setPortForwardingR(pf, agentConfig.getRecoderHost(), localPort);

			tunnelUp = true;
			serverUnavailableNotified = false;
			
			tunnelState = true;
			return true;
		} catch (JSchException t) {
			tunnelState = false;
			if (!serverUnavailableNotified && StringUtils.containsIgnoreCase(t.getMessage(), "Connection refused")) {
				serverUnavailableNotified = true;
				if (isVehicleUnlocked(VehicleSession.vehicle)) {
					log.error(MessageBundle.getMessage("server.unavailable"));
				} else {
					log.error(MessageBundle.getMessage("server.unavailable.noac", VehicleSession.vehicle != null ? VehicleSession.vehicle.getVin() : ""));
				}
			} else if (!vinNotRegisteredNotified && StringUtils.containsIgnoreCase(t.getMessage(), "Auth fail")) {
				String vin = "";
				if (VehicleSession.vehicle != null) {
					vin = VehicleSession.vehicle.getVin();
				}
				log.error(MessageBundle.getMessage("agent.vin.notregistered", vin));
				vinNotRegisteredNotified = true;
				tunnelState = false;
			}
			try {
				session.disconnect();
			} catch (Throwable t2) {
				
			}
			session = null;
		}  catch (Throwable t) {
			tunnelState = false;
			if (!serverUnavailableNotified) {
				serverUnavailableNotified = true;
				log.info(MessageBundle.getMessage("server.unavailable"));
			}
			try {
				session.disconnect();
			} catch (Throwable t2) {
				
			}
			session = null;
		}
		return false;
	}

	/**
	 * Always forces a fetch for the given endpoint, whatever notify is.
	 */
	public final void refreshAgentConfig(boolean notify, Endpoint v) {
		fetchAgentConfig(true, v);
	}
	
	public final synchronized AgentSettings fetchAgentConfig(boolean force, Endpoint v) {
		if ((agentConfig == null) || force || !StringUtils.equalsIgnoreCase(agentConfig.getVd().getVin(), v.getVin())) {
			try {
				
				if (v == null)
					return agentConfig;
				
				RestTemplate t = new RestTemplate();
				HttpHeaders headers = new HttpHeaders();
				headers.setContentType(MediaType.MULTIPART_FORM_DATA);
				
				if (StringUtils.isNotEmpty(getAgentJwt())) {
					headers.add("agentjwt", getAgentJwt());
				}

				MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
				map.set("vin", v.getVin());
				map.set("agentVersion", getAgentVersion());
				map.set("agentOS", HostPlatform.current().name());
				map.set("agentOSVersion", HostPlatform.current().getVersion());
				ObjectMapper mapper = new ObjectMapper();
				map.set("ips", mapper.writeValueAsString(NetworkAddresses.getLocalAddresses()));

				HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(map, headers);

				ResponseEntity<AgentSettings> response = t.exchange("http://" + serverHost + ":80" + "/ac", HttpMethod.POST, request, AgentSettings.class);
				if (response.getStatusCode().equals(HttpStatus.OK)) {
					AgentSettings ac = response.getBody();
					// A response without vehicle identification is not stored, so the previous
					// settings survive and a forced caller will simply ask again.
					if ((ac.getVd() != null) && (ac.getVd().getVehicleIdentification() != null)) {
						new StringBuilder().append("Agent config downloaded ").append(ac);
						agentConfig = ac;
					} else {
						new StringBuilder().append("Agent config downloaded but empty ").append(ac);
					}
				} else {
					new StringBuilder().append("Failed getting agent config ").append(response.getStatusCode());
				}
			} catch (Throwable t) {
				
			}
		}
		new StringBuilder().append("Agent config ").append(agentConfig);
		return agentConfig;
	}


	
	public static AgentSettings getAgentConfig() {
		return agentConfig;
	}

	
	/**
	 * Every half second, walks the "log" directory under the working directory, creating it if
	 * needed, and uploads each "*.csv.ready" marker's CSV. It skips the whole pass while a flash
	 * runs.
	 */
	@Scheduled(fixedDelay=500)
	private void uploadLogs() {
		
		if (DiagService.isFlashing()) {
			return;
		}
		
		try {
			Path f = FileSystems.getDefault().getPath("log");
			if (!f.toFile().exists()) {
				FileUtils.forceMkdir(f.toFile());
			}
			Files.walkFileTree(f, new SimpleFileVisitor<Object>() {
				
				@Override
				public FileVisitResult visitFile(Object f, BasicFileAttributes attrs) throws IOException {
					return handleLogFile((Path)f);
				}

				private FileVisitResult handleLogFile(Path file) throws IOException {
		            // Only the ".ready" markers are processed; their companion ".csv" files and
		            // renamed markers are left alone.
		            if (file.toFile().getName().endsWith(".csv.ready"))
		            {
		    			MultiValueMap<String, Object> map = new LinkedMultiValueMap<String, Object>();
		    			String logName;
		    			try {
			            	// Reachability is checked per file; when the server is down, the
			            	// marker stays ".ready" and the next pass retries it.
			            	if (!isServerReachable()) {
								if (!logsUnavailableNotified) {
			            			log.info(localize("server.unavailable.logsnotupload"));
			            			logsUnavailableNotified = true;
			            		}
			            		return FileVisitResult.CONTINUE;
			            	} else {
			            		logsUnavailableNotified = false;
			            	}
		            		
			            	// A valid name holds exactly two hyphens, as in "V1-M2-X.csv.ready",
			            	// which yields VIN V1, map id M2 and the CSV file "V1-M2-X.csv" in the
			            	// same directory.
			            	if (StringUtils.countMatches(file.toFile().getName(), "-") != 2) {
				            		// remove
		            			new StringBuilder().append("Deleting invalid file ").append(file.toFile());
				            	FileUtils.deleteQuietly(file.toFile());
			            	}
		            		
		            		StringTokenizer t = new StringTokenizer(StringUtils.substringBefore(file.toFile().getName(),".csv"), "-");
			    			final String vin = t.nextToken();
			    			String mapId = t.nextToken();
			    			t.nextToken();
			    			logName = StringUtils.substringBeforeLast(file.toFile().getName(),".ready");
			    			File logFile = new File(file.toFile().getParentFile(), logName);
			    			
			    			BufferedReader reader = new BufferedReader(new FileReader(logFile));
							int lines = 0;
							while (reader.readLine() != null) {
								++lines;
							}
							reader.close();

							// Integer division over the line count minus one; a 201-line CSV gives
							// (201 - 1) / 20 = 10.
							String duration = (lines - 1)/20 + "";
			    			
			    			map.set("jwt", getAgentJwt());
			    			map.add("vin", vin);
			    			map.add("file", new FileSystemResource(logFile));
			    			map.add("mapId",mapId);
			    			map.add("duration", duration);
			    			new StringBuilder().append("Uploading log file ").append(logFile).append(" map ").append(map);
		            	} catch (Throwable t) {
			            	// Any parse or read failure, such as a missing token or a missing CSV,
			            	// deletes the ".ready" marker so that the file is not picked up again.
			            	log.error("Failed handling log file " + file.toFile().getName() + " removing and skipping upload");
			            	FileUtils.deleteQuietly(file.toFile());
		            		return FileVisitResult.CONTINUE;
		            	}
	
	
		            	HttpHeaders headers = new HttpHeaders();
		    			headers.setContentType(MediaType.MULTIPART_FORM_DATA);
	
		    			RestTemplate t = new RestTemplate();
		    			HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<>(map, headers);
	
		    			try {
		    			ResponseEntity<String> response = t.exchange("http://" + logsHost + ":" + logsPort + "/log", HttpMethod.POST, request, String.class);
		    				// With RestTemplate's default error handler, 4xx and 5xx statuses
		    				// arrive as exceptions, so this check sees only other statuses.
		    				if (response.getStatusCode().equals(HttpStatus.OK)) {
		    					log.info("Log uploaded " + logName);
		    					// Renaming to ".csv.uploaded" takes the marker out of the
		    					// ".csv.ready" filter, so it is never sent again.
		    					file.toFile().renameTo(new File(file.toFile().getParent(), StringUtils.replace(file.toFile().getName(), "ready", "uploaded")));
		    				} else {
		    					new StringBuilder().append("Failed uploading log due to server response ").append(logName).append(" , will retry..");
		    					// The ".bad" name also no longer matches the filter, so this
		    					// marker is left out of later passes.
		    					file.toFile().renameTo(new File(file.toFile().getParent(), StringUtils.replace(file.toFile().getName(), "ready", "bad")));
		    				}
		    			} catch (Throwable t2) {
		    				 // log server down
	
		    				if (!(t2 instanceof HttpServerErrorException)) {
		    					log.warn("Failed uploading log due to error " + logName + " due to error " + t2.getMessage() + " , will retry..");
		    				}
		    			}
		            }
					// Always continuing means that one failing file never stops the walk over the
					// rest.
					return FileVisitResult.CONTINUE;
				}});
		} catch (Throwable t) {
			new StringBuilder().append("Failed uploading log due to error ").append(t.getMessage()).append(" , will retry..");
		}
	}


	private static String localize(String key, final String... params) {
		return MessageBundle.getMessage(key, params);
	}
    
	public static Endpoint getVehicle() {
		return VehicleSession.vehicle;
	}


	/**
	 * Once any tunnel attempt has set tunnelState, that value alone decides the result. Before
	 * that, it falls back to the stored flash state: a missing state or license flag gives false,
	 * and a true flag gives true. A false flag gives false only when no last map id is recorded
	 * and no unlock is done; otherwise it gives true.
	 */
	public final boolean isVehicleUnlocked(Endpoint v) {
		if (v == null) {
			return false;
		}


		VehicleFlashState f = getFlashStatus(v);
		
		if (tunnelState != null) {
			return tunnelState;
		} else {
			if ((f == null) || (f.getVehicleLicenseFlag() == null)) {
				return false;
			} else {
				if (f.getVehicleLicenseFlag()) {
					return true;
				} else {
					if (!StringUtils.isNotEmpty(f.getLastMapId()) && !f.isUnlockDone()) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Load failures become null, which isVehicleUnlocked treats as locked.
	 */
	private VehicleFlashState getFlashStatus(Endpoint vehicle) {
		try {
			return dmeAdapter.loadCodingBackup(vehicle, false);
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Passes JSch messages to ServerConnector's log; isEnabled accepts every level, and ERROR and
	 * FATAL messages are written with their prefix.
	 */
	public static class JSchLogger implements com.jcraft.jsch.Logger {
		  private static java.util.Hashtable<Integer, String> levelPrefixes = new java.util.Hashtable<>();
		  static {
		    levelPrefixes.put(DEBUG, "DEBUG: ");
		    levelPrefixes.put(INFO, "INFO: ");
		    levelPrefixes.put(WARN, "WARN: ");
		    levelPrefixes.put(ERROR, "ERROR: ");
		    levelPrefixes.put(FATAL, "FATAL: ");
		  }
		  public boolean isEnabled(int level) {
		    return true;
		  }
		  public void log(int level, String message) {
		    switch (level) {
	        	case DEBUG:
	        		new StringBuilder().append(levelPrefixes.get(level)).append(" ").append(message);
	        		break;
	        	case INFO:
	        		new StringBuilder().append(levelPrefixes.get(level)).append(" ").append(message);
	        		break;
	        	case WARN:
	        		new StringBuilder().append(levelPrefixes.get(level)).append(" ").append(message);
	        		break;
	        	case ERROR:
	        		log.error(levelPrefixes.get(level) + " " + message);
	        		break;
	        	case FATAL:
	        		log.fatal(levelPrefixes.get(level) + " " + message);
	        		break;
		    }
		  }
		}

	
}
