/*
 * Coordinates vehicle diagnostics for the agent: a scheduled poller starts a data stream whenever
 * a vehicle is present and the service is idle, handleDiagRequest dispatches client requests, and
 * one-shot actions (reading or clearing fault codes, resets, actuator commands) pause streaming,
 * talk to the vehicle, then call restoreState. Static state (the DiagState flag, the current
 * DataLogger, its file-writer thread and the executor) is what lets these paths see each other.
 * pauseAndWait sets PAUSED before the connection is used, and restoreState sets READY again. It
 * also manages CSV logs in the "log" directory and ".bm3" map files in "maps", naming them so the
 * file visitors can parse them back.
 */
package com.garmerel.agent.util;

import com.garmerel.data.ActiveSoundRequest;
import com.garmerel.data.ActiveSoundResponse;
import com.garmerel.data.ActiveSoundResponseStatus;
import com.garmerel.data.ChannelDefinition;
import com.garmerel.data.Datalog;
import com.garmerel.data.DatalogEntry;
import com.garmerel.data.DiagRequest;
import com.garmerel.data.DMEType;
import com.garmerel.data.DiagRequestType;
import com.garmerel.data.ExhaustFlapRequest;
import com.garmerel.data.ExhaustFlapResponse;
import com.garmerel.data.ExhaustFlapResponseStatus;
import com.garmerel.data.LogResponse;
import com.garmerel.data.LogResponseStatus;
import com.garmerel.data.MapRecord;
import com.garmerel.data.PressurePreference;
import com.garmerel.data.ReadCodesResponse;
import com.garmerel.data.ReadCodesStatus;
import com.garmerel.data.Units;
import com.garmerel.data.VehicleFlashState;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Core service that runs the diagnostic workflows - read codes, clear codes, stream data, write logs and
 * manage log and map files.
 */

@Component
public class DiagService {

	private static final Log LOG = LogFactory.getLog(DiagService.class);

	/**
	 * Read from the car.simulation property and false when unset; when true, code reads return
	 * canned data, vehicle commands are skipped and ignition always reports on.
	 */
	@Value("${car.simulation:false}")
	public boolean carSimulation;

	/**
	 * Handed to the logger in startStream and updateLogWriter.
	 */
	@Autowired
	SimpMessagingTemplate messagingTemplate;

	/**
	 * Shared by all callers; stopLogThread shuts it down and replaces it with a fresh 20-thread
	 * pool, so code must read the field when it submits rather than keep a reference.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(20);

	/**
	 * Relative to the working directory; every log method resolves files under this one directory.
	 */
	private static final String logDirName = "log";

	@Autowired
	ServerConnector serverConnector;

	@Autowired
	WebSocketConfig webSocketConfig;

	@Autowired
	@Qualifier("fh")
	FlashService fhAdapter;

	/**
	 * applyMapInfo reads the coding backup through this adapter for MG1 DMEs and through fhAdapter
	 * for all others.
	 */
	@Autowired
	@Qualifier("fpfh")
	FlashProgrammer fpfhAdapter;

	@Autowired
	ApplicationContext applicationContext;

	/**
	 * Null until the agent config supplies a channel list; while null the poller only tries to
	 * load it and never streams. startStream replaces it with each request's full list.
	 */
	private List<ChannelDefinition> channels;

	/**
	 * Set from each dispatched request in handleDiagRequest and copied onto the logger.
	 */
	private String userId;

	// Log to file
	private static Thread logThread;

	/**
	 * The single logger for the process; static so the static stop, abort and upload methods and
	 * the writer thread all see the same instance. abortDiagnostics sets it to null.
	 */
	private static DataLogger logWriter;

	/**
	 * Filled once at startup by loadCodeTable; keys are uppercase codes without a 0x prefix.
	 */
	private Map<String, String> codeDescriptions = new HashMap<>();

	/**
	 * Process-wide flag: the poller and startStream act only in READY or DASH, pauseAndWait sets
	 * PAUSED, restoreState sets READY, and abortDiagnostics sets whatever it is given, FLASHING
	 * for a DISABLE request.
	 */
	private static DiagState state = DiagState.READY;

	/**
	 * Id of the last row the writer thread wrote; a row is written only when the logger's current
	 * row id differs from it, so each row reaches the file once.
	 */
	private String lastLogId;

	/**
	 * Type of the last accepted request; a repeat of the same non-stream type is answered STARTED
	 * without doing anything. Cleared on stop, abort and failures so the next request runs in
	 * full.
	 */
	private static DiagRequestType lastDiagType;

	/**
	 * A later stream or log request carrying the same id as this one is treated as a settings
	 * change for the running logger.
	 */
	private DiagRequest lastRequest;

	public static boolean isFlashing() {
		return DiagState.FLASHING.equals(state);
	}

	public static DiagState getState() {
		return state;
	}

	/**
	 * An instance method, but it writes the static flag, so it changes the state seen by every
	 * caller.
	 */
	public final void setState(DiagState _state) {
		DiagService.state = _state;
	}

	/**
	 * Connecting to the vehicle can only be done if no flash process is happening.
	 * Also check that the connection is not lost.
	 * 
	 * This feature will run only if the following rules are met: 1) the vehicle is
	 * detected (is not null) 2) there is no stream running and diagnostics are not paused or busy
	 */
	@Scheduled(fixedDelay = 5000)
	private void pollDiagnostics() {

		// The schedule starts each run 5 seconds after the previous one ends, so runs never
		// overlap; while flashing nothing happens, not even config loading.
		if (isFlashing())
			return;

		// Parse start config
		if (channels == null) {

			// Loading the config and streaming never happen in the same run: once channels are set
			// this run returns, so streaming starts on the next poll at the earliest. While the
			// config has no list, every poll retries.
			if (ServerConnector.agentConfig != null && ServerConnector.agentConfig.getChannelList() != null) {
				channels = ServerConnector.agentConfig.getChannelList();
			}

			return;

		}

		// Skip while a stream is already running or diagnostics are paused
		if (VehicleSession.vehicle == null || (logWriter != null && !logWriter.isInterrupted()
				&& logWriter.isStreaming() && !logWriter.isStopped()) || DiagState.PAUSED.equals(state)
				|| DiagState.BUSY.equals(state))
			return;

		// Only READY and DASH may start a stream, matching the guard at the top of startStream.
		if (!DiagState.READY.equals(state) && !DiagState.DASH.equals(state))
			return;

		// Session state check
		try {
			// Called only for the debug output; its result does not decide whether the stream
			// starts.
			LOG.debug("IS IGN ON: " + isIgnitionOn());

			String adsMode = fhAdapter.getSessionMode(FlashService.DME);

			LOG.debug("ADS: " + adsMode);

			// An empty session mode, or one containing "Bootloader", ends this poll without
			// streaming.
			if (StringUtils.isEmpty(adsMode) || StringUtils.containsIgnoreCase(adsMode, "Bootloader"))
				return;

		} catch (Throwable t) {

			// Only a lost connection clears the session, under the VehicleSession class lock so
			// the three fields change together for code that locks the same class; other errors
			// just skip this poll.
			if (t instanceof ConnectionLostException) {
				synchronized (VehicleSession.class) {
					// Reset connection
					VehicleSession.adapterInfo = null;
					VehicleSession.enetPresent = false;
					VehicleSession.vehicle = null;
				}
			}

			return;

		}

		try {

			// Detected before the request is built because applyMapInfo chooses the coding-backup
			// source by DME type.
			DMEType dmeType = fhAdapter.detectDmeType(VehicleSession.vehicle);

			// Build a stream request from the agent config
			DiagRequest request = new DiagRequest();

			request.setAutolog(ServerConnector.agentConfig.isAutolog());
			request.setAutologThres(ServerConnector.agentConfig.getAutologThres());
			request.setAutostart(ServerConnector.agentConfig.isAutostart());

			request.setDiagRequestType(DiagRequestType.STREAM);

			request.setChannelList(channels);

			// Units come from the running logger first so a restart keeps the units already in
			// use, then from the agent config, and default to IMPERIAL.
			Units units = Units.IMPERIAL;

			if (logWriter != null && logWriter.units != null) {
				units = logWriter.units;
			} else if (ServerConnector.agentConfig.getUnits() != null)
				units = ServerConnector.agentConfig.getUnits();

			request.setUnits(units);

			// Same precedence as units: running logger, then agent config, then RELATIVE.
			PressurePreference pPref = PressurePreference.RELATIVE;
			if (logWriter != null && logWriter.getPressurePreference() != null)
				pPref = logWriter.getPressurePreference();
			else if (ServerConnector.agentConfig.getPressurePreference() != null)
				pPref = ServerConnector.agentConfig.getPressurePreference();

			request.setPressurePreference(pPref);

			// A fresh random id never equals lastRequest's id, so handleDiagRequest treats this as
			// a new stream rather than a settings update.
			request.setRequestId(UUID.randomUUID().toString());

			// Apply map details
			applyMapInfo(request, VehicleSession.vehicle, dmeType);

			// Any failure here, such as a map lookup error, is swallowed and the next poll tries
			// again.
			handleDiagRequest(request);

		} catch (Throwable t) {
			// Silent
			return;

		}

	}

	/**
	 * Runs once after injection. Each line of every classpath file under /codes is "code
	 * description": "0x1a2b Some text" becomes key "1A2B" with "Some text". A line without a space
	 * gives the whole line as key and an empty description, and later duplicates overwrite earlier
	 * ones.
	 */
	@PostConstruct
	private void loadCodeTable() throws IOException {

		// The log directory exists before anything writes to or walks it.
		FileUtils.forceMkdir(new File(logDirName));

		// Load codes file
		try {

			LOG.info("Simulation: " + carSimulation);

			// Read codes and descriptions for lookup, codes may be prefixed with 0x
			PathMatchingResourcePatternResolver patternResolver = new PathMatchingResourcePatternResolver();
			Resource[] codeResources = patternResolver.getResources("/codes/*");

			for (Resource resource : codeResources) {

				List lines = IOUtils.readLines(resource.getInputStream(), "UTF-8");

				for (Object ob : lines) {
					String line = (String) ob;
					String code = StringUtils.removeStartIgnoreCase(StringUtils.substringBefore(line, " "), "0x");
					String description = StringUtils.substringAfter(line, " ");
					codeDescriptions.put(code.toUpperCase(), description);
				}

			}

		} catch (Throwable t) {
			// Any read failure makes this initializer throw, which fails creation of the bean.
			throw new RuntimeException("Failed reading codes file  " + t.getMessage());
		}

	}

	private String getUserId() {
		return userId;
	}

	/**
	 * Any connection or cast failure counts as ignition off, so callers cannot tell an off
	 * ignition from an unreachable vehicle.
	 */
	public final boolean isIgnitionOn() {

		if (carSimulation)
			return true;

		// Connect to the vehicle and read the ignition status
		try {
			HsfzConnection conn = (HsfzConnection) VehicleConnection.connect(VehicleSession.vehicle);

			int ignStatus = conn.getProbedStatus();

			LOG.debug("IGN STATUS:  " + ignStatus);

			// connection.getProbedStatus() == 1 is ignition ON
			if (ignStatus == 1)
				return true;

		} catch (Throwable e) {
			// Silent
		}

		return false;

	}

	private void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Clears lastDiagType so the next request of any type runs again, stops the writer thread and
	 * logging pool, then closes the vehicle connection; errors are only logged.
	 */
	public static void stopDiagnostics() {

		try {
			lastDiagType = null;

			stopLogThread();

			VehicleConnection.closeConnection();

		} catch (Throwable t) {
			LOG.error("Failed stopping/disconnecting diagCommunicator " + t.getMessage());
		}

	}

	/**
	 * Order: reset the logger, cancel its pooled task with shutdownNow, then end the writer
	 * thread. The pool is rebuilt at once because a shut-down executor rejects later submits from
	 * startStream.
	 */
	private static void stopLogThread() {

		if (logWriter != null)
			logWriter.reset();

		if (executor != null) {
			executor.shutdownNow();
			executor = Executors.newFixedThreadPool(20);
		}

		if (logThread != null) {
			try {
				// The writer loop catches InterruptedException and keeps looping, so interrupt
				// alone does not end it; stop follows, and errors from either call are ignored.
				logThread.interrupt();
			} catch (Throwable t) {
				// Silent
			}
			try {
				logThread.stop();
			} catch (Throwable t) {
				// Silent
			}

			logThread = null;
		}

	}

	/**
	 * The state is set before anything else so the poller and startStream, which act only in READY
	 * or DASH, do not start a new stream while the connection and logger are torn down. Each step
	 * has its own catch so one failure does not skip the rest.
	 */
	public static void abortDiagnostics(DiagState state) {

		// Set flag first
		DiagService.state = state;

		try {
			VehicleConnection.closeConnection();
		} catch (Throwable t) {
			// Silent
		}

		try {
			lastDiagType = null;
			logWriter.reset();
			logWriter = null;
		} catch (Throwable t) {
			// Silent
		}

		try {
			stopLogThread();
		} catch (Throwable t) {
			// Silent
		}

		if (logThread != null) {

			try {
				logThread.interrupt();
				logThread.stop();
			} catch (Throwable t) {
				// Silent
			}

			logThread = null;
		}

		DiagRequest logReq = new DiagRequest();

		// Finish if logging to file, cancel otherwise
		if (logWriter != null && logWriter.isLogToFile()) {
			logReq.setDiagRequestType(DiagRequestType.FINISH);
		} else
			logReq.setDiagRequestType(DiagRequestType.CANCEL);

		// Walks the log directory so finished CSV logs get their ".ready" markers.
		uploadLogs(logReq);

		logWriter = null;
	}

	/**
	 * Sends two functional commands and, in finally, always stops diagnostics and closes the
	 * connection; in simulation the early return still runs that finally block.
	 */
	public final void runStartupRoutine(boolean preFlash) {

		try {

			if (carSimulation)
				return;

			sendCommand("31 01 0F 0C 00", null);
			sendCommand("10 01", null);

		} catch (InterruptedException e) {
			LOG.error("Failed reading codes", e);
		} finally {
			stopDiagnostics();
		}

	}

	public final void setChannelList(List<ChannelDefinition> channelList) {
		this.channels = channelList;
	}

	/**
	 * Mutable result box for MapFileSearcher, which cannot return a value from a file walk;
	 * foundMap stays null when no file matches.
	 */
	public static class MapHolder {
		public MapRecord foundMap;
		private String key;
	}

	public enum DiagState {

		READY, FLASHING, BUSY, PAUSED, DASH;

	}

	/**
	 * Starts or updates the streaming and logging session for the request.
	 */
	private void startStream(DiagRequest request, DMEType dmeType) {

		// Can't stream if other things happening
		if (! DiagState.READY.equals(state) && ! DiagState.DASH.equals(state)) {
			LOG.info("Ignoring dash request " + request);
			return;

		}

		// Example: a LOG request with autostart false logs to file without streaming; a STREAM
		// request with autolog true does both.
		boolean stream = DiagRequestType.STREAM.equals(request.getDiagRequestType())
				|| DiagRequestType.LOGSTREAM.equals(request.getDiagRequestType());

		stream = stream || request.isAutostart();

		boolean log = DiagRequestType.LOGSTREAM.equals(request.getDiagRequestType())
				|| DiagRequestType.LOG.equals(request.getDiagRequestType()) || request.isAutolog();

		// A request that neither streams nor logs leaves the current logger untouched.
		if (!stream && !log)
			return;

		boolean channelsChanged = false;

		// Kept unfiltered so the poller can later rebuild a request with the full list.
		channels = request.getChannelList();

		// Only required, dashboard or selected channels reach the logger. The cap keeps the first
		// 36 in request order, and only those are then sorted by name, so the list compared with
		// the logger's channels is always name-ordered.
		List<ChannelDefinition> filteredChannels = request.getChannelList().stream()
				.filter((ao) -> ao.isRequired() || ao.isShowInDash() || ao.isSelected()).collect(Collectors.toList());

		// Max of 36 vehicle channels only
		int maxChannels = Math.min(36, filteredChannels.size());

		filteredChannels = filteredChannels.subList(0, maxChannels);
		filteredChannels.sort(ChannelDefinition.byNameComparator);

		// A changed channel set or a stopped logger means the old logger is not reused: it is
		// reset, its thread and pooled task are stopped, and a new one is built below.
		if (logWriter != null && (channelsChanged(filteredChannels, logWriter.channels) || !logWriter.isRunning())) {
			LOG.info("Channels have changed or logging stopped, " + request.getRequestId());
			logWriter.reset();
			stopLogThread();
			channelsChanged = true;
		}

		// When channels match and the logger is running, the same logger is kept and the setters
		// below apply the new request's settings to it.
		if (channelsChanged || logWriter == null || !logWriter.isRunning()) {

			// New channels or scratch logger
			logWriter = new DataLogger(this, request.getUnits(), filteredChannels, VehicleSession.vehicle,
					request.getRequestId(), stream, log, carSimulation, request.getMapId(), request.getMapName(), dmeType,
					request.isAutostart());
		}

		// Apply the request settings to the logger
		logWriter.setAutostart(request.isAutostart());
		logWriter.setAutolog(request.isAutolog());
		logWriter.setAutologThres(request.getAutologThres());
		logWriter.setRequest(request);

		logWriter.channels = filteredChannels;
		logWriter.units = request.getUnits();
		logWriter.vehicle = VehicleSession.vehicle;
		logWriter.setLogId(request.getRequestId());
		logWriter.setStreaming(stream);
		logWriter.setLogToFile(log);
		logWriter.setSimulated(carSimulation);
		logWriter.setMapId(request.getMapId());
		logWriter.setMapName(request.getMapName());
		logWriter.setPressurePreference(request.getPressurePreference());

		logWriter.setUserId(userId);

		logWriter.messagingTemplate = this.messagingTemplate;

		// Each logging request gets a new empty file named from the vehicle, map and request id;
		// any earlier file stays in the log directory.
		if (log) {
			logWriter.logFile = createLogFile(request.getRequestId(), request.getMapId(), VehicleSession.vehicle);
		}

		logWriter.start();

		// Run the logger in the pool unless it is already running
		if (!logWriter.isRunning())
			executor.submit(logWriter);

		// Only one writer thread exists at a time; it reads the static logWriter on every pass, so
		// it follows the logger across replacements until stopLogThread clears it.
		if (logThread == null) {

			logThread = new Thread(() -> {

				while (true) {

					// Polls every 50 ms and writes a row only when the logger reports a new
					// current row id; while no usable logger exists it resets the logger, if there
					// is one, and polls every 100 ms.
					if (logWriter != null && !logWriter.isInterrupted()) {

						if (logWriter.isRunning() && !StringUtils.equals(logWriter.getCurrentRow(), lastLogId)) {

							lastLogId = logWriter.getCurrentRow();

							logWriter.writeRow();

						}

						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}

					} else {
						if (logWriter != null)
							logWriter.reset();

						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
					}
				}

			});
			logThread.setName("LogFileWriter-" + request.getRequestId());
			logThread.start();

		}

	}

	/**
	 * Applies a request's settings to the existing logger without touching its channels, log file
	 * or threads; with no logger it does nothing. handleDiagRequest uses it for same-id updates
	 * and before failure responses.
	 */
	private void updateLogWriter(DiagRequest request, boolean stream, boolean log) {

		if (logWriter != null) {

			logWriter.setAutostart(request.isAutostart());
			logWriter.setAutolog(request.isAutolog());
			logWriter.setAutologThres(request.getAutologThres());
			logWriter.setRequest(request);

			logWriter.units = request.getUnits();
			logWriter.vehicle = VehicleSession.vehicle;
			logWriter.setLogId(request.getRequestId());
			logWriter.setStreaming(stream);
			logWriter.setLogToFile(log);
			logWriter.setSimulated(carSimulation);
			logWriter.setMapId(request.getMapId());
			logWriter.setMapName(request.getMapName());
			logWriter.setPressurePreference(request.getPressurePreference());

			logWriter.setUserId(userId);

			logWriter.messagingTemplate = this.messagingTemplate;

		}

	}

	/**
	 * Uses ChannelDefinition.equals for indexOf, then compares only the selected and dashboard
	 * flags. Example: the same three channels with one switched to show in the dashboard returns
	 * true; a reordered but otherwise equal list returns false.
	 */
	private static boolean channelsChanged(List<ChannelDefinition> newChannels, List<ChannelDefinition> oldChannels) {

		// Check for new or different channels
		if (newChannels.size() != oldChannels.size())
			return true;

		for (ChannelDefinition newChannel : newChannels) {

			int pos = oldChannels.indexOf(newChannel);

			if (pos < 0) {
				LOG.info("Channels are different, NEW " + newChannel);
				return true;
			}

			ChannelDefinition existingChannel = oldChannels.get(pos);

			// Only selection and dash visibility are compared
			if (existingChannel.isSelected() != newChannel.isSelected()
					|| existingChannel.isShowInDash() != newChannel.isShowInDash()) {
				LOG.info("Channels are different " + existingChannel);
				return true;
			}

		}

		return false;

	}

	/**
	 * Example: VIN "V1", map "m7", id "abc" gives "log/V1-m7-abc.csv"; a null map id becomes the
	 * text "null". The file is created empty, and a write failure is only logged, so the returned
	 * file may not exist.
	 */
	private File createLogFile(String logId, String mapId, Endpoint vehicle) {

		File targetLogDir = new File(logDirName);
		targetLogDir.mkdirs();

		// If offline then rename to make it unique, without dashes as the cleaner keeps only names with two
		if (StringUtils.equalsIgnoreCase(logId, "offline"))
			logId = StringUtils.remove(UUID.randomUUID().toString(), "-");

		String logFileName = vehicle.getVin() + "-" + mapId + "-" + logId + ".csv";
		File logFile = new File(targetLogDir, logFileName);

		try {
			FileUtils.writeStringToFile(logFile, "");
		} catch (Throwable t) {
			LOG.error("Failed to start log file " + logFile);
		}
		return logFile;
	}

	public static DataLogger getLogWriter() {
		return logWriter;
	}

	/**
	 * Returns every file under path whose name contains all patterns, ignoring case; with no
	 * patterns it returns every file.
	 */
	public static List<File> findFiles(Path path, String... patterns) throws IOException {

		List<File> matches = new ArrayList<>();

		Files.walkFileTree(path, new DiagFileCollector(patterns, matches));

		return matches;
	}

	/**
	 * Walks the log directory with LogFileCleaner, which adds ".ready" markers and deletes stray
	 * CSV files. Walk errors are only logged, and a later call walks the directory again.
	 */
	public static void uploadLogs(DiagRequest request) {

		try {

			Path path = FileSystems.getDefault().getPath(logDirName);

			// Ensure dir
			FileUtils.forceMkdir(path.toFile());

			// Mark finished logs as ready
			Files.walkFileTree(path, new LogFileCleaner(path));

		} catch (Throwable t) {
			LOG.info("Failed uploading log due to error " + t.getMessage() + " , will retry..");
		}

		// File logging is switched off for every request type, FINISH and CANCEL alike.
		if (logWriter != null && logWriter.isLogToFile()) {
			logWriter.setLogToFile(false);
		}

		// The stream itself stops only for CANCEL or a null request; FINISH ends file logging but
		// leaves a running stream going.
		if (logWriter != null && logWriter.isStreaming() && logWriter.isRunning() && (request == null || DiagRequestType.CANCEL.equals(request.getDiagRequestType()))) {

			stopLogThread();

			if (logThread != null) {
				logThread.interrupt();
				logThread = null;
			}
		}

	}

	/**
	 * The reverse-ordered TreeMap keyed by modification time returns logs newest first. A failed
	 * walk is logged and whatever was indexed so far is returned, possibly nothing.
	 */
	public final Collection<Datalog> listLogs() {

		TreeMap<Long, Datalog> index = new TreeMap<>(Collections.reverseOrder());

		try {

			Path path = FileSystems.getDefault().getPath(logDirName);

			Files.walkFileTree(path, new LogFileIndexer(this, index));

		} catch (Throwable t) {
			LOG.info("Failed reading logs directory " + t.getMessage());
		}

		return index.values();
	}

	/**
	 * The id is a file name under the log directory; ids that resolve outside it, for example
	 * through "..", or that name no existing file return null. The whole file is read into memory
	 * as UTF-8 text.
	 */
	public static Datalog loadLog(String logId) throws Exception {

		File logFile = new File(logDirName, logId);

		if (isInLogDir(logFile) && logFile.exists()) {

			Datalog log = new Datalog();
			log.setId(logId);
			log.setData(new DatalogEntry());
			log.getData().setData(FileUtils.readFileToString(logFile, "UTF-8"));

			return log;
		}

		return null;

	}

	/**
	 * Empties the log directory but keeps the directory itself; any failure is ignored.
	 */
	public static void clearLogs() {

		try {
			FileUtils.cleanDirectory(new File(logDirName));
		} catch (Throwable e) {
			// Silent
		}

	}

	/**
	 * Removes the log and its ".ready" marker, each only if it resolves inside the log directory;
	 * errors are ignored.
	 */
	public static void deleteLog(Datalog log) {

		try {
			File readyFile = new File(logDirName, log.getId() + ".ready");
			File logFile = new File(logDirName, log.getId());

			if (isInLogDir(readyFile))
				FileUtils.deleteQuietly(readyFile);
			if (isInLogDir(logFile))
				FileUtils.deleteQuietly(logFile);
		} catch (Throwable e) {
			// Silent
		}

	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. Example:
	 * "log/../maps/a" resolves outside "log" and fails; the log directory itself also fails.
	 */
	private static boolean isInLogDir(File file) throws IOException {
		Path base = new File(logDirName).getCanonicalFile().toPath();
		Path target = file.getCanonicalFile().toPath();
		return target.startsWith(base) && !target.equals(base);
	}

	/**
	 * Falls back to the key itself when the bundle lookup fails, so callers always get a string.
	 */
	private static String translateMessage(String key, String... params) {

		try {
			return MessageBundle.getMessage(key, params);
		} catch (Throwable t) {
			LOG.error("Message not found for msg key " + key + " msg " + params);
			return key;
		}

	}

	/**
	 * showFinalStatus true means the caller has already paused and will restore state itself, as
	 * clearCodes does; false makes this call pause first and restore after. A flash in progress
	 * fails at once without changing state.
	 */
	public final ReadCodesResponse readCodes(boolean showFinalStatus) {

		ReadCodesResponse response = new ReadCodesResponse();

		if (isFlashing()) {
			LOG.warn(translateMessage("failed.flash.inprogress"));
			response.setStatus(ReadCodesStatus.FAILED_FLASH_IN_PROGRESS);
			return response;
		}

		// Pause unless the caller already did
		if (!showFinalStatus)
			pauseAndWait();

		try {

			if (carSimulation) {

				response = parseCodes(getSimulationData(), false);

			} else {

				String buf = sendSimpleCommand("19 02 0C");

				response = parseCodes(buf, false);
			}

			response.setStatus(ReadCodesStatus.SUCCESS);

		} catch (InterruptedException e) {
			LOG.error("Read codes " + e.getMessage());
			response.setStatus(ReadCodesStatus.FAILED_INTERNAL_ERROR);
		} finally {

			if (!showFinalStatus)
				restoreState();
		}

		LOG.info("Returning response for codes " + response);

		return response;
	}

	/**
	 * Sets PAUSED first so the poller stops starting streams, then stops the logger, closes the
	 * connection and waits 3 seconds before the caller uses the vehicle. Errors are ignored so the
	 * caller always proceeds.
	 */
	private static void pauseAndWait() {

		try {
			state = DiagState.PAUSED;
			stopLogThread();
			VehicleConnection.closeConnection();
			Thread.sleep(3000);
		} catch (Throwable t) {
			// silent
		}

	}

	/**
	 * Returns false only when no coding backup exists; handleDiagRequest reports that as vehicle
	 * not found. When the unlock is not done and no map id is stored, the request gets a null id
	 * and the name "Stock Tune"; otherwise it takes the stored id and name as they are.
	 */
	private boolean applyMapInfo(DiagRequest request, Endpoint vehicle, DMEType dme) throws Exception {

		// Load the last flashed map info
		VehicleFlashState flashState;

		if (dme.isMG1())
			flashState = fpfhAdapter.loadCodingBackup(vehicle, false);
		else
			flashState = fhAdapter.loadCodingBackup(vehicle, false);

		if (flashState != null) {
			if (!flashState.isUnlockDone()) {
				if (StringUtils.isEmpty(flashState.getLastMapId())) {
					request.setMapId(null);
					request.setMapName("Stock Tune");
				} else {
					request.setMapId(flashState.getLastMapId());
					request.setMapName(flashState.getLastMapName());
				}

			} else {
				request.setMapId(flashState.getLastMapId());
				request.setMapName(flashState.getLastMapName());
			}

			return true;

		}

		return false;

	}

	/**
	 * Gives the saved request a fresh id and re-reads its map before handing it to startStream;
	 * any failure is ignored. READY is set in finally in every case, including when no logger
	 * exists, so the poller can stream again.
	 */
	private void restoreState() {

		try {

			if (logWriter != null) {

				logWriter.getRequest().setRequestId(UUID.randomUUID().toString());

				// Re-apply existing map
				applyMapInfo(logWriter.getRequest(), VehicleSession.vehicle, logWriter.getDmeType());

				startStream(logWriter.getRequest(), logWriter.getDmeType());

			}
		} catch (Throwable t) {
			// Silent
		} finally {
			state = DiagState.READY;
		}

	}

	/**
	 * The functional routine is sent only when neither this service nor the flash adapter is
	 * simulating; a failure returns an error status, and restoreState still runs from finally.
	 */
	public final ReadCodesResponse resetAdaptations() {

		ReadCodesResponse response = new ReadCodesResponse();

		if (isFlashing()) {
			LOG.warn(translateMessage("failed.flash.inprogress"));
			response.setStatus(ReadCodesStatus.FAILED_INTERNAL_ERROR);
			return response;
		}

		pauseAndWait();

		try {

			if (!carSimulation && !fhAdapter.isCarSimulation()) {
				VehicleConnection.sendFrame(FlashService.FUNCTIONAL, VehicleConnection.newRequest("31 01 F0 30 FF FF FF"));
			}

		} catch (Throwable t) {
			LOG.error("Resetting adapts " + t.getMessage());
			response.setStatus(ReadCodesStatus.FAILED_INTERNAL_ERROR);
			return response;
		} finally {

			restoreState();
		}

		return response;
	}

	/**
	 * Pauses once here and calls readCodes(true) so the read neither pauses again nor restores
	 * early; restoreState runs once, in finally.
	 */
	public final ReadCodesResponse clearCodes() {

		ReadCodesResponse response = new ReadCodesResponse();

		if (isFlashing()) {
			LOG.warn(translateMessage("failed.flash.inprogress"));
			response.setStatus(ReadCodesStatus.FAILED_INTERNAL_ERROR);
			return response;
		}

		pauseAndWait();

		try {

			if (carSimulation) {

				response = parseCodes(getSimulationData(), false);

			} else {

				fhAdapter.clearFaults(false);

				// Read again to get the remaining codes, already paused
				response = readCodes(true);

			}

			response.setStatus(ReadCodesStatus.SUCCESS);

		} catch (Throwable t) {

			LOG.error("Failed clear codes " + t.getMessage());
			response.setStatus(ReadCodesStatus.FAILED_INTERNAL_ERROR);
			return response;

		} finally {

			restoreState();
		}

		return response;
	}

	/**
	 * Sends a hard reset (11 01) to the first given ECU address.
	 */
	public final boolean resetEcu(byte... args) {

		if (isFlashing()) {
			LOG.warn(translateMessage("failed.flash.inprogress"));
			return false;
		}

		pauseAndWait();

		try {

			// Returning here still runs restoreState in finally.
			if (carSimulation) {
				return true;
			}

			// Only args[0] is used; an empty array throws, which is caught and reported as false.
			for (int i = 0; i <= 0; i++)
				sendEcuCommand(args[i], "11 01", null);

			// Waits 3 seconds after the reset before restoreState runs.
			Thread.sleep(3000);

		} catch (Throwable t) {
			LOG.info("Failed reset ecu " + t.getMessage());
			return false;
		} finally {

			restoreState();
		}

		return true;
	}

	/**
	 * ON and any other state map to two fixed DME write commands. In simulation only SUCCESS is
	 * returned and the requested state is not copied into the response.
	 */
	public final ActiveSoundResponse setActiveSound(ActiveSoundRequest request) {

		ActiveSoundResponse response = new ActiveSoundResponse();

		if (isFlashing()) {
			LOG.warn(translateMessage("failed.flash.inprogress"));
			response.setStatus(ActiveSoundResponseStatus.FAILED_INTERNAL_ERROR);
			return response;
		}

		pauseAndWait();

		if (!carSimulation) {

			try {

				if (ActiveSoundRequest.ActiveSoundState.ON.equals(request.getState()))
					sendEcuCommand(FlashService.DME, "2E 5F FD 00", null);
				else
					sendEcuCommand(FlashService.DME, "2E 5F FD 01", null);

				response.setStatus(ActiveSoundResponseStatus.SUCCESS);

			} catch (Throwable t) {
				response.setStatus(ActiveSoundResponseStatus.FAILED_INTERNAL_ERROR);
				LOG.error("Failed active sound setting " + t.getMessage());
			} finally {

				restoreState();
			}

			response.setState(request.getState());

		} else
			response.setStatus(ActiveSoundResponseStatus.SUCCESS);

		return response;
	}

	/**
	 * Parses a raw read codes response into codes grouped by ECU.
	 */
	private ReadCodesResponse parseCodes(String codes, boolean historyChecked) {

		ReadCodesResponse response = new ReadCodesResponse();

		try {

			if (StringUtils.isNotEmpty(codes)) {

				try (BufferedReader br = new BufferedReader(new StringReader(codes))) {
					String line;

					// Carries over from the last "->" line, so a following "// " source line adds
					// its codes to that same ECU; before any such line it is null.
					String ecu = null;

					while ((line = br.readLine()) != null) {

						// Source of data
						if (StringUtils.startsWith(line.trim(), "// ")) {
							addCodes(response, ecu, line, false);
							continue;
						}

						// Ensure there's a response code type to process
						if (!StringUtils.contains(line, "->"))
							continue;

						// Determine ECU
						String phyReqID = StringUtils.substringBefore(line, "->");
						// Example: "AB->CD 11 22 33 12 34 56 78" gives ECU "171" (hex AB, not in
						// the table), and the text after the first 15 characters, "12 34 56 78",
						// becomes code "123456" in addCodes. A non-hex address throws and the
						// whole parse reports FAILED_INTERNAL_ERROR.
						ecu = ecuName(phyReqID);

						String hexCodes;

						// For DTCList lines the label between "// DTCList " and ":" is found
						// first, and the codes are the text after that label, preceded by a space,
						// up to the next "// DTCList".
						if (StringUtils.containsIgnoreCase(line, "DTCList")) {
							String prefix = " " + StringUtils.substringBetween(line, "// DTCList ", ":");
							hexCodes = StringUtils.substringBetween(line, prefix, "// DTCList");
						} else
							hexCodes = StringUtils.substring(line, 15);

						if (StringUtils.isNotBlank(hexCodes))
							addCodes(response, ecu, hexCodes.trim(), false);

					}
				}

			}

			// A successful parse never returns an empty map: with no codes it holds one entry, "No
			// codes found.", with a Dtc of empty code and text.
			if (response.getCodes() == null || response.getCodes().size() == 0) {

				ReadCodesResponse.Dtc d = new ReadCodesResponse.Dtc("", "");
				d.setHistory(false);

				response.setCodes(new HashMap<>());
				response.getCodes().put("No codes found.", new ArrayList<>());
				response.getCodes().get("No codes found.").add(d);

			}

			response.setStatus(ReadCodesStatus.SUCCESS);

		} catch (Throwable e) {
			LOG.error("Failed reading codes " + e.getMessage());
			response.setStatus(ReadCodesStatus.FAILED_INTERNAL_ERROR);
		}

		return response;
	}

	/**
	 * Spaces are removed first, so "12 34 56 78" becomes one 8-character chunk; "1234567890"
	 * splits into "12345678" and "90", giving codes "123456" and "90". Source lines starting "//"
	 * keep only the text after the first colon and are split on commas only if another colon
	 * remains. Each candidate is cut at ":" and to 6 characters before the character check.
	 */
	private void addCodes(ReadCodesResponse response, String ecu, String line, boolean historyChecked) {

		if (StringUtils.isNotEmpty(line)) {

			line = StringUtils.remove(line, " ");

			List<String> codesFound = new ArrayList<>();

			// Either a comma separated code list or chunks of 8 characters
			if (StringUtils.startsWithIgnoreCase(line.trim(), "//")) {

				// Take the part after the first colon
				line = StringUtils.substringAfter(line, ":");
				line = line.trim();

				if (StringUtils.containsIgnoreCase(line, ":")) {

					String[] codes = line.split(",");

					for (String code : codes)
						if (isHexCode(code))
							codesFound.add(code);

				}

			} else {

				for (int i = 0; i < line.length(); i += 8) {
					codesFound.add(StringUtils.remove(line.substring(i, Math.min(i + 8, line.length())), " "));
				}

			}

			for (String code : codesFound.toArray(new String[0])) {

				code = StringUtils.trim(StringUtils.substringBefore(code, ":"));
				code = StringUtils.substring(code, 0, 6);

				if (isHexCode(code)) {

					String message = describeCode(code, historyChecked);

					ReadCodesResponse.Dtc d = new ReadCodesResponse.Dtc(code, message);
					d.setHistory(historyChecked);
					List<ReadCodesResponse.Dtc> subCodes = response.getCodes().get(ecu);
					if (subCodes == null) {
						subCodes = new ArrayList<>();
						response.getCodes().put(ecu, subCodes);
					}
					subCodes.add(d);

				}

			}

		}

	}

	/**
	 * Accepts any ASCII digit or letter, A-Z or a-z; an empty string returns true.
	 */
	private static boolean isHexCode(String str) {

		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if ((ch < '0' || ch >= ':') && (ch <= '@' || ch > 'Z') && (ch <= '`' || ch > 'z'))
				return false;
		}

		return true;
	}

	/**
	 * The lookup is exact and table keys are uppercase, so a lowercase code gets "No description
	 * available".
	 */
	private String describeCode(String code, boolean historyChecked) {

		String description = codeDescriptions.get(code);
		if (StringUtils.isEmpty(description))
			description = "No description available";

		if (historyChecked)
			description += " (Historic code, issue no longer present)";

		return description;

	}

	private FlashService getFhAdapter() {
		return fhAdapter;
	}

	/**
	 * OPEN and CLOSE send a DME command chosen by the detected DME type; any other state sends a
	 * functional command instead. In simulation only SUCCESS is returned.
	 */
	public final ExhaustFlapResponse setExhaustFlap(ExhaustFlapRequest request) {

		ExhaustFlapResponse response = new ExhaustFlapResponse();

		if (isFlashing()) {
			LOG.warn(translateMessage("failed.flash.inprogress"));
			response.setStatus(ExhaustFlapResponseStatus.FAILED_INTERNAL_ERROR);
			return response;
		}

		pauseAndWait();

		if (!carSimulation) {

			try {

				if (ExhaustFlapRequest.ExhaustFlapState.OPEN.equals(request.getState())) {

					if (fhAdapter.detectDmeType(VehicleSession.vehicle).isMG1())
						sendEcuCommand(FlashService.DME, "2F 60 FD 03 00 00 27 10", null);
					else
						sendEcuCommand(FlashService.DME, "2F 60 FD 03 14 7A FA FF", null);

				} else if (ExhaustFlapRequest.ExhaustFlapState.CLOSE.equals(request.getState())) {

					if (fhAdapter.detectDmeType(VehicleSession.vehicle).isMG1())
						sendEcuCommand(FlashService.DME, "2F 60 FD 03 00 00 00 00", null);
					else
						sendEcuCommand(FlashService.DME, "2F 60 FD 03 EB 85 FA FF", null);
				} else
					sendCommand("2F 60 FD 00", null);

				response.setStatus(ExhaustFlapResponseStatus.SUCCESS);

			} catch (Throwable t) {
				LOG.error("Failed exhaust flap actuation " + t.getMessage());
				response.setStatus(ExhaustFlapResponseStatus.FAILED_INTERNAL_ERROR);
			} finally {

				restoreState();
			}

		} else
			response.setStatus(ExhaustFlapResponseStatus.SUCCESS);

		return response;
	}

	/**
	 * Example: "12" parses as hex to 18 and returns "Engine (DME)"; "0C" gives 12, which has no
	 * case, so "12" is returned. Several addresses share the same label.
	 */
	private static String ecuName(String phyReqID) {

		// ECU address in hex, looked up by its decimal value
		String code = String.valueOf(Integer.parseInt(phyReqID, 16));

		switch (code) {

		case "16":
			return "Gateway (FEM_GW)";
		case "18":
			return "Engine (DME)";
		case "19":
			return "Engine (DME2)";
		case "23":
			return "Fuel Pump Module (EKPM2)";
		case "24":
			return "Transmission Control (EGS)";
		case "28":
			return "Integrated Chassis Management (ICM)";
		case "41":
			return "Dynamic Stability Control (DSC)";
		case "48":
			return "LED Headlights (LHM)";
		case "53":
			return "Touch Controller (TBX)";
		case "55":
			return "Amplifier Module (AMPT)";
		case "1":
			return "Advanced Crash Safety (ACSM)";
		case "63":
			return "Active Sound Design (ASD)";
		case "64":
			return "Front Electronics (FEM_BODY)";
		case "65":
			return "Headlight Driver Module (TMS)";
		case "66":
			return "Driver Light Module (TMS)";
		case "67":
			return "LED Headlights (LHM)";
		case "68":
			return "LED Headlights (LHM)";
		case "86":
			return "Roof Centre Control (FZD)";
		case "93":
			return "Camera Module (KAFAS2)";
		case "94":
			return "Gear Selector Switch (GWS)";
		case "96":
			return "Dash Cluster (KOMBI)";
		case "97":
			return "Telematik Module (TCB)";
		case "99":
			return "iDrive (HU_NBT)";
		case "103":
			return "iDrive (ZBE3)";
		case "109":
			return "Seat Module (SM2)";
		case "110":
			return "Seats (SM2)";
		case "114":
			return "Rear Electronics (REM)";
		case "118":
			return "Vertical Dynamics Control (Suspension) VDC1";
		case "120":
			return "Climate Control (IHKA3)";
		case "25":
			return "LMV_FR";
		case "15":
			return "Rear Axle Diff Lock (GHAS)";
		case "6":
			return "Rear Camera (TRSVC)";
		case "8":
			return "Lane Change Assist (HC2)";
		default:
			return code;
		}

	}

	/**
	 * Canned responses in the "ECU->payload" line format parseCodes reads, used instead of a
	 * vehicle read when carSimulation is true.
	 */
	private static String getSimulationData() {
		return "5E->F4 59 02 FF\n" + "6E->F4 59 02 FF\n" + "6D->F4 59 02 FF\n" + "67->F4 59 02 FF\n"
				+ "56->F4 59 02 FF\n" + "3F->F4 59 02 7F\n" + "5D->F4 59 02 FF E0 6C 43 2C\n" + "35->F4 59 02 FF\n"
				+ "61->F4 59 02 FF\n" + "17->F4 59 02 7F\n" + "72->F4 59 02 FF\n"
				+ "10->F4 59 02 4F CD 04 20 0C CD 04 87 0C\n" + "41->F4 59 02 4F\n" + "42->F4 59 02 4F\n"
				+ "29->F4 59 02 FF D3 6D 01 6C D3 54 2F 6C\n" + "08->F4 59 02 4F\n"
				+ "0F->F4 59 02 7F CC EC 0A 28\n" + "12->F4 59 02 FF 12 B1 04 AF\n"
				+ "18->F4 59 02 FF CF 35 08 88\n" + "37->F4 59 02 7F\n" + "01->F4 59 02 FF\n"
				+ "30->F4 59 02 FF 48 23 94 2E\n"
				+ "1C->F4 59 02 FF 48 00 2E 2C 48 00 2C 2C 48 00 06 28 D0 2D 01 2C\n"
				+ "06->F4 59 02 4F CA AC 0D 08\n"
				+ "60->F4 59 02 7F B7 F6 67 28 B7 F6 68 28 E1 2C 38 28\n" + "63->F4 59 02 4F\n"
				+ "40->F4 59 02 4F (RP:1)";
	}

	/**
	 * Sends to the functional address rather than to one ECU.
	 */
	private String sendCommand(String command, String description) throws InterruptedException {

		return sendEcuCommand(FlashService.FUNCTIONAL, command, StringUtils.isEmpty(description) ? "No desc" : null);
	}

	/**
	 * Static so the static paths can use it; the vehicle is read from VehicleSession at call time
	 * and the ECU id is logged in hex.
	 */
	private static String sendEcuCommand(byte id, String command, String description) throws InterruptedException {

		LOG.debug("Running command " + command + " ecu " + Hex.encodeHex(new byte[] { id }));

		return VehicleConnection.runAndClose(id, VehicleSession.vehicle, command,
				StringUtils.isEmpty(description) ? "No desc" : description);
	}

	private String sendSimpleCommand(String command) throws InterruptedException {
		return sendCommand(command, null);
	}

	private static String getLogDir() {
		return logDirName;
	}

	/**
	 * Example: "m1-1000-Tune-2-B_1-R1.bm3" gives id "m1", update time 1000 ms, name "Tune",
	 * version "2", bootloader "B_1" and ROM "R1". StringUtils.split drops empty parts, and fewer
	 * than six parts or a non-numeric second part throws.
	 */
	public static MapRecord parseMapFile(File target) {

		// id-timestamp-name-version-btldId-romVersion.bm3
		MapRecord record = new MapRecord();
		String[] tokens = StringUtils.split(StringUtils.removeEnd(target.getName(), ".bm3"), "-");

		record.setId(tokens[0]);
		record.setUpdateTs(Long.parseLong(tokens[1]));
		record.setuDate(new Date(Long.parseLong(tokens[1])));
		record.setName(tokens[2]);
		record.setVersion(tokens[3]);
		record.setBtldId(tokens[4]);
		record.setRomVersion(tokens[5]);

		return record;

	}

	/**
	 * Builds the map file name; dashes inside the name and bootloader id are replaced
	 * so the name splits back into its six parts.
	 */
	public static String buildMapFileName(MapRecord record) {

		// Replace characters other than letters, digits, spaces and dashes
		String cleanName = record.getName().replaceAll("[^a-zA-Z0-9 -]", " ");

		// Example: name "A/B-C" becomes "A B-C", then "A B_C". Only the name and bootloader id are
		// cleaned, so id, version and ROM version must have no dashes for parseMapFile to split
		// the name back into six parts.
		cleanName = StringUtils.replace(cleanName, "-", "_");

		return record.getId() + "-" + record.getUpdateTs() + "-" + cleanName + "-" + record.getVersion() + "-"
				+ StringUtils.replace(record.getBtldId(), "-", "_") + "-" + record.getRomVersion() + ".bm3";

	}

	/**
	 * Creates "maps" if missing, then lets MapFileSearcher fill the holder; a null date matches
	 * any date. Never returns null: with no match it returns an empty MapRecord, so callers check
	 * its fields.
	 */
	public final MapRecord findMap(String mapId, Date uDate, boolean loadData) throws Exception {

		DiagService.MapHolder holder = new DiagService.MapHolder();

		File targetDir = new File("maps");

		if (!targetDir.exists())
			targetDir.mkdir();

		Path path = FileSystems.getDefault().getPath("maps");

		Files.walkFileTree(path, new MapFileSearcher(this, mapId, uDate, holder, loadData));

		if (holder.foundMap != null) {
			LOG.info("Map found " + mapId);
			return holder.foundMap;
		}

		LOG.info("Map not found " + mapId);
		return new MapRecord();
	}

	/**
	 * Synchronized, so client requests and the poller's requests run one at a time. A stream or
	 * log request with the last request's id only updates the logger; a repeated non-stream type
	 * is acknowledged; otherwise it waits for a vehicle, records the type and user, detects the
	 * DME and dispatches on type.
	 */
	public final synchronized LogResponse handleDiagRequest(DiagRequest request) {

		LogResponse response = new LogResponse();

		boolean stream = request.getDiagRequestType().equals(DiagRequestType.STREAM)
				|| request.getDiagRequestType().equals(DiagRequestType.LOGSTREAM);
		boolean log = request.getDiagRequestType().equals(DiagRequestType.LOGSTREAM)
				|| request.getDiagRequestType().equals(DiagRequestType.LOG);

		// Check whether dash streaming case for modifications only (no new stream request)
		if (lastRequest != null && (stream || log) && StringUtils.equalsIgnoreCase(lastRequest.getRequestId(), request.getRequestId())) {

			// No vehicle check, map lookup or stream restart happens here, and the answer is
			// ACCEPTED rather than STARTED.
			updateLogWriter(request, stream, log);
			response.setStatus(LogResponseStatus.ACCEPTED);
			return response;
		}

		// Recorded before the checks below; the failure paths set it back to null so a retry with
		// the same id is not mistaken for an update.
		lastRequest = request;

		// Same non-streaming request type as the last one
		if (request.getDiagRequestType().equals(lastDiagType) && !stream && !log) {
			response.setStatus(LogResponseStatus.STARTED);
			return response;
		}

		// Wait 10 sec max if detection is in place
		int max = 10;

		Endpoint vehicle = VehicleSession.vehicle;

		// Polls once a second, up to 10 times, so a request can hold this synchronized method for
		// about 10 seconds while detection runs.
		while (vehicle == null && max > 0) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Silent
			}

			vehicle = VehicleSession.vehicle;

			max--;
		}

		if (vehicle == null) {

			// Any existing logger still takes the new settings; clearing both last-request fields
			// lets the same request be retried in full.
			updateLogWriter(request, stream, log);
			lastRequest = null;
			lastDiagType = null;
			response.setStatus(LogResponseStatus.FAILED_VEHICLE_NOT_FOUND);
			return response;
		}

		LOG.info("Vehicle id found for diag request " + vehicle);

		// Type of diag in progress - stream, log or both
		lastDiagType = request.getDiagRequestType();

		setUserId(request.getUserId());

		DMEType dmeType = fhAdapter.detectDmeType(vehicle);

		LOG.info("Got " + request.getDiagRequestType() + " request for diag " + request.getRequestId());

		if (request.getDiagRequestType().equals(DiagRequestType.ENABLE)) {

			LOG.info(MessageBundle.getMessage("agent.up"));

		} else if (request.getDiagRequestType().equals(DiagRequestType.DISABLE)) {

			// DISABLE aborts with FLASHING, which makes isFlashing true and so blocks the poller
			// and every one-shot action until the state is set again.
			abortDiagnostics(DiagState.FLASHING);

		} else if (request.getDiagRequestType().equals(DiagRequestType.LOG)
				|| request.getDiagRequestType().equals(DiagRequestType.STREAM)
				|| request.getDiagRequestType().equals(DiagRequestType.LOGSTREAM)) {

			// The static session field can be cleared by the poller on a lost connection, so it is
			// checked again here.
			if (VehicleSession.vehicle == null) {

				updateLogWriter(request, stream, log);
				lastRequest = null;
				lastDiagType = null;
				response.setStatus(LogResponseStatus.FAILED_VEHICLE_NOT_FOUND);
				return response;
			}

			// Apply map name and id
			try {
				// A vehicle with no coding backup is reported as not found, and an error while
				// loading it as an internal error.
				if (!applyMapInfo(request, vehicle, dmeType)) {
					updateLogWriter(request, stream, log);
					lastRequest = null;
					lastDiagType = null;
					response.setStatus(LogResponseStatus.FAILED_VEHICLE_NOT_FOUND);
					return response;
				}
			} catch (Throwable t) {
				lastRequest = null;
				lastDiagType = null;
				updateLogWriter(request, stream, log);
				response.setStatus(LogResponseStatus.FAILED_INTERNAL_ERROR);
				return response;
			}

			startStream(request, dmeType);

		} else if (request.getDiagRequestType().equals(DiagRequestType.FINISH)
				|| request.getDiagRequestType().equals(DiagRequestType.CANCEL)) {

			// FINISH or CANCEL without a request id is acknowledged but does nothing.
			if (StringUtils.isNotEmpty(request.getRequestId())) {

				uploadLogs(request);
			}

		} else if (request.getDiagRequestType().equals(DiagRequestType.RECONNECT)) {

			uploadLogs(request);

			serverConnector.disconnect(true);

		} else {
			LOG.info("Ignoring diag call " + request);
		}

		// Every type that reaches dispatch, including ignored ones, is answered STARTED.
		response.setStatus(LogResponseStatus.STARTED);

		return response;
	}

}
