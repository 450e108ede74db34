/*
 * Answers Spring messaging requests from a connected client and replies only to the sending user,
 * mostly by passing the work to DiagService (diagHandler) or to one of three flash beans. Handlers
 * that talk to the car share one sequence: upload pending logs, close the vehicle connection, set
 * the PAUSED state, do the work, then restore READY in a finally block. The car being served is
 * the static VehicleSession.vehicle endpoint, and a null endpoint is reported as not found or not
 * connected. flash() decodes a Base64, zlib-compressed JSON map, stores it under "maps", and hands
 * it to a flash bean chosen by request type and DME type. Datalogs and maps live in the relative
 * "log" and "maps" directories.
 */
package com.garmerel.agent.util;

import com.garmerel.agent.Agent;
import com.garmerel.data.ActiveSoundRequest;
import com.garmerel.data.ActiveSoundResponse;
import com.garmerel.data.AgentProfile;
import com.garmerel.data.ConnAnalysis;
import com.garmerel.data.DMEType;
import com.garmerel.data.DiagRequest;
import com.garmerel.data.DownloadDone;
import com.garmerel.data.DownloadRequest;
import com.garmerel.data.Datalog;
import com.garmerel.data.DatalogEntry;
import com.garmerel.data.EcuBlockSet;
import com.garmerel.data.EcuInfo;
import com.garmerel.data.ExhaustFlapRequest;
import com.garmerel.data.ExhaustFlapResponse;
import com.garmerel.data.LogResponse;
import com.garmerel.data.LogResponseStatus;
import com.garmerel.data.MapRecord;
import com.garmerel.data.ReadCodesResponse;
import com.garmerel.data.ReadDMEStatus;
import com.garmerel.data.ReadDmeResponse;
import com.garmerel.data.UpdateRequest;
import com.garmerel.data.VehicleDataResponse;
import com.garmerel.data.VehicleFlashState;
import com.garmerel.data.VehicleIdentification;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.zip.Inflater;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.messaging.simp.annotation.SendToUser;
import org.springframework.stereotype.Controller;

@Controller
public class DiagnosticsController {
	private Log log = LogFactory.getLog(DiagnosticsController.class);

	@Autowired
	ServerConnector serverTunnel;
	@Autowired
	DiagService diagHandler;
	
	/**
	 * The three flash beans are told apart only by qualifier; flash() picks one of them, and its
	 * finally block resets all three whatever the outcome.
	 */
	@Autowired
	@Qualifier("fh")
	FlashService flashService;
	@Autowired
	@Qualifier("fpfh")
	FlashProgrammer flashProgrammer;
	@Autowired
	@Qualifier("egsfh")
	FlashHandler egsFlashHandler;
	
	@Value("${server.port}")
	int agentPort;
	/**
	 * Defaults to false when the property is missing; when true, id() copies the endpoint's VIN
	 * into the returned flash state.
	 */
	@Value("${car.simulation:false}")
	boolean carSimulation;

	@MessageMapping("/startdash")
	@SendToUser
	private LogResponse startDash(@Payload DiagRequest diagRequest) {
		// /startlogging and /stoplogging make this same call, so the request itself must carry
		// what tells the operations apart.
		return diagHandler.handleDiagRequest(diagRequest);
	}

	@MessageMapping("/channels")
	@SendToUser
	private LogResponse channels(@Payload DiagRequest diagRequest) {
		// The reply is ACCEPTED whatever the channel list holds, including null or empty.
		diagHandler.setChannelList(diagRequest.getChannelList());
		LogResponse response = new LogResponse();
		response.setStatus(LogResponseStatus.ACCEPTED);
		return response;
	}

	@MessageMapping("/conntest")
	@SendToUser
	private static ConnAnalysis connTest() throws Exception {
		// Returns a fixed result (success, zero loss) without contacting anything.
		ConnAnalysis result = new ConnAnalysis();
		result.setSuccess(true);
		result.setLoss(0d);
		return result;
	}

	@MessageMapping("/status")
	@SendToUser
	private DiagService.DiagState status() throws Exception {
		return DiagService.getState();
	}
	
	@MessageMapping("/readdmefull")
	@SendToUser
	private ReadDmeResponse readDmeFull() throws Exception {
		ReadDmeResponse response = new ReadDmeResponse();
		
		try {
			// Logs are uploaded and the live connection closed before the state goes to PAUSED;
			// the finally block restores READY on every path, including the early returns.
			DiagService.uploadLogs(null);
			VehicleConnection.closeConnection();
			diagHandler.setState(DiagService.DiagState.PAUSED);
	
			// A fixed three-second wait comes before the session endpoint is read.
			Thread.sleep(3000);

			Endpoint vehicle = VehicleSession.vehicle;
			if (vehicle == null) {
				response.setStatus(ReadDMEStatus.VEHICLE_NOT_CONNECTED);
				return response;
			}
			
			VehicleIdentification vid = flashService.loadVehicleIdentification(true, vehicle);
			
			response.setVid(vid);
	
			// The raw frame goes to address 64 and any failure is ignored, so the ECU read still
			// runs if the send fails.
			String obdToDs2 = "310110010a0a43";
			try {
				VehicleConnection.sendFrame((byte) 64, VehicleConnection.newRequest(obdToDs2, null));
			}
			catch (Throwable tt) {}
	
			// The full read; readDme() does the same steps with readEcuDataBasic.
			byte[] data = flashService.readEcuDataFull(vehicle);
	
			if (data == null || data.length == 0) {
				response.setStatus(ReadDMEStatus.ERROR);
				return response;
			}
	
			response.setData(Base64.getEncoder().encodeToString(data));
			response.setStatus(ReadDMEStatus.SUCCESS);
		}
		catch (Throwable tt) {
			response.setStatus(ReadDMEStatus.ERROR);
		}
		finally {
			diagHandler.setState(DiagService.DiagState.READY);
		}
		
		return response;
	}
	
	@MessageMapping("/readdme")
	@SendToUser
	private ReadDmeResponse readDme() throws Exception {
		// Same sequence as readDmeFull(), differing only in the read call.
		ReadDmeResponse response = new ReadDmeResponse();
		
		try {
			DiagService.uploadLogs(null);
			VehicleConnection.closeConnection();
			diagHandler.setState(DiagService.DiagState.PAUSED);
	
			Thread.sleep(3000);

			Endpoint vehicle = VehicleSession.vehicle;
			if (vehicle == null) {
				response.setStatus(ReadDMEStatus.VEHICLE_NOT_CONNECTED);
				return response;
			}
			
			VehicleIdentification vid = flashService.loadVehicleIdentification(true, vehicle);
			
			response.setVid(vid);
	
			String obdToDs2 = "310110010a0a43";
			try {
				VehicleConnection.sendFrame((byte) 64, VehicleConnection.newRequest(obdToDs2, null));
			}
			catch (Throwable tt) {}
	
			byte[] data = flashService.readEcuDataBasic(vehicle);
	
			if (data == null || data.length == 0) {
				response.setStatus(ReadDMEStatus.ERROR);
				return response;
			}
	
			response.setData(Base64.getEncoder().encodeToString(data));
			response.setStatus(ReadDMEStatus.SUCCESS);
		}
		catch (Throwable tt) {
			response.setStatus(ReadDMEStatus.ERROR);
		}
		finally {
			diagHandler.setState(DiagService.DiagState.READY);
		}
		
		return response;
	}
	
	@MessageMapping("/vin")
	@SendToUser
	private AgentProfile vin() {
		// Starts as the empty string, which is what the client gets when there is no endpoint or
		// the query fails.
		String vin = "";
		Endpoint vehicle = VehicleSession.vehicle;
		if (vehicle != null) {
			vin = vehicle.getVin();
		}
		// The ECU is queried only when no flash is running, an endpoint exists and it has no
		// cached VIN.
		if (!DiagService.isFlashing() && StringUtils.isEmpty(vin) && vehicle != null) {
			try {
				flashService.loadVehicleIdentification(false, vehicle);
				DiagFrame resp = VehicleConnection.sendFrame(FlashService.DME, new VinService().defaultTelegram());
				if (flashService.isResponseError(resp)) {
					flashService.failEcuWith(FlashService.DME, "Failed to read VIN");
				}
				VinService.VinResponse vinResp = VinService.parse(resp);
				vin = vinResp.getVin();
			} catch (Throwable t) {
			}
		}
		// Any Throwable in the query is swallowed, so the reply is always a profile, possibly with
		// an empty VIN.
		AgentProfile profile = new AgentProfile();
		profile.setVin(vin);
		return profile;
	}
	
	@MessageMapping("/startlogging")
	@SendToUser
	private LogResponse startLogging(@Payload DiagRequest diagRequest) {
		return diagHandler.handleDiagRequest(diagRequest);
	}

	@MessageMapping("/stoplogging")
	@SendToUser
	private LogResponse stopLogging(@Payload DiagRequest diagRequest) {
		return diagHandler.handleDiagRequest(diagRequest);
	}

	@MessageMapping("/version")
	@SendToUser
	private VehicleDataResponse version() {
		VehicleDataResponse vdr = new VehicleDataResponse();
		// Reports only agent and host details and never touches the vehicle.
		vdr.setAgentVersion(Agent.version);
		vdr.setAgentOS(HostPlatform.current().name());
		vdr.setPprt(ServerConnector.localPort);
		vdr.setAgentOSVersion(HostPlatform.current().getVersion());
		return vdr;
	}

	@MessageMapping("/stopdash")
	@SendToUser
	private LogResponse stopDash(@Payload DiagRequest diagRequest) {
		LogResponse response = new LogResponse();
		// The handler's result is dropped; the reply is a new LogResponse with no status set.
		diagHandler.handleDiagRequest(diagRequest);
		return response;
	}

	@MessageMapping("/getlogs")
	@SendToUser
	private Collection<Datalog> getLogs() {
		return diagHandler.listLogs();
	}

	@MessageMapping("/stopforflash")
	@SendToUser
	private DownloadDone stopForFlash() {
		try {
			// Diagnostics are aborted with FLASHING before the server tunnel is opened.
			DiagService.abortDiagnostics(DiagService.DiagState.FLASHING);
			boolean srvCon = serverTunnel.connectTunnel();
			if (!srvCon) {
				log.error(MessageBundle.getMessage("server.unavailable.recode"));
			}
			DownloadDone response = new DownloadDone();
			// SUCCESS only when the tunnel connected, otherwise NO_CONN; on success READY is not
			// restored here, so the state abortDiagnostics left stays until a later handler such
			// as flash() sets READY.
			response.setStatus(srvCon ? DownloadDone.Status.SUCCESS : DownloadDone.Status.NO_CONN);
			if (!srvCon) { 
				diagHandler.setState(DiagService.DiagState.READY);
			}
			return response;
		}
		catch (Throwable t) {
			// Any Throwable restores READY and falls through to the ERROR_BEFORE_START reply.
			diagHandler.setState(DiagService.DiagState.READY);
		}
		DownloadDone response = new DownloadDone();
		response.setStatus(DownloadDone.Status.ERROR_BEFORE_START);
		return response;
	}

	@MessageMapping("/getlog")
	@SendToUser
	private DatalogEntry getLog(@Payload Datalog datalog) throws Exception {
		new StringBuilder("WS get log request incoming ").append(datalog);

		Datalog data = null;

		String datalogName = datalog.getId();
		// The datalog id is used as a file name under "log"; logFile() returns null when the name
		// resolves outside that directory, and the request then gets the not-found reply.
		File f = logFile(datalogName);
		if (f != null && f.exists()) {
			data = new Datalog();
			data.setId(datalogName);
			data.setData(new DatalogEntry());
			// The whole file is read into memory as UTF-8 text.
			data.getData().setData(FileUtils.readFileToString(f, "UTF-8"));
		}

		if (data != null) {
			new StringBuilder("Log found ").append(data.getId());
			DatalogEntry result = new DatalogEntry();
			result.setDatalogId(data.getId());
			if (data.getData() != null && data.getData().getData() != null) {
				new StringBuilder("Data found for datalog ").append(data.getId());
				result.setData(data.getData().getData());
			} else {
				new StringBuilder("Data NOT found for datalog ").append(data.getId());
				result.setData("");
			}
			return result;
		} else {
			new StringBuilder("Log NOT found ").append(datalog.getId());
			// The not-found reply carries empty data and no datalog id.
			DatalogEntry result = new DatalogEntry();
			result.setData("");
			return result;
		}
	}

	@MessageMapping("/readcodes")
	@SendToUser
	private ReadCodesResponse readCodes() {
		return diagHandler.readCodes(false);
	}

	@MessageMapping("/clearcodes")
	@SendToUser
	private ReadCodesResponse clearCodes() {
		return diagHandler.clearCodes();
	}
	
	@MessageMapping("/resetecu")
	@SendToUser
	private Boolean resetEcu() {
		// The startup routine runs before the reset, which is sent to the FUNCTIONAL address; the
		// reply is TRUE whether or not either call succeeds, and a thrown exception propagates.
		diagHandler.runStartupRoutine(true);
		diagHandler.resetEcu(new byte[]{FlashService.FUNCTIONAL});
		return Boolean.TRUE;
	}

	@MessageMapping("/clearadaptations")
	@SendToUser
	private ReadCodesResponse clearAdaptations() {
		return diagHandler.resetAdaptations();
	}
	
	@MessageMapping("/exhaustflap")
	@SendToUser
	private ExhaustFlapResponse exhaustFlap(@Payload ExhaustFlapRequest exhaustFlapRequest) {
		return diagHandler.setExhaustFlap(exhaustFlapRequest);
	}
	
	@MessageMapping("/activesound")
	@SendToUser
	private ActiveSoundResponse activeSound(@Payload ActiveSoundRequest activeSoundRequest) {
		return diagHandler.setActiveSound(activeSoundRequest);
	}

	@MessageMapping("/clearlogs")
	@SendToUser
	private Boolean clearLogs() {
		try {
			// Deletes the contents of "log" but keeps the directory; failures are swallowed and
			// TRUE is still returned.
			FileUtils.cleanDirectory(new File("log"));
		} catch (Throwable t) {
		}
		return Boolean.TRUE;
	}
	
	@MessageMapping("/clearlog")
	@SendToUser
	private Boolean clearLog(@Payload Datalog datalog) {
		try {
			// Both the ".ready" marker and the log itself are removed. For a name that escapes
			// "log", logFile() returns null and Commons IO deleteQuietly does nothing with it.
			FileUtils.deleteQuietly(logFile(datalog.getId() + ".ready"));
			FileUtils.deleteQuietly(logFile(datalog.getId()));
		} catch (Throwable t) {
		}
		return Boolean.TRUE;
	}

	@MessageMapping("/map")
	@SendToUser
	private MapRecord map(@Payload MapRecord map) {
		try {
			// A Throwable, for example one from a null payload, yields an empty MapRecord instead
			// of an error.
			return diagHandler.findMap(map.getId(), map.getuDate(), false);
		} catch (Throwable t) {
		}
		return new MapRecord();
	}

	@MessageMapping("/maps")
	@SendToUser
	private List<MapRecord> maps() {
		try {
			final File dir = new File("maps");
			// Creating the directory first lets the walk start on a fresh install instead of
			// failing.
			if (!dir.exists()) {
				dir.mkdir();
			}
			final List<MapRecord> maps = new ArrayList<MapRecord>();
			// walkFileTree also descends into subdirectories, because preVisitDirectory always
			// continues.
			java.nio.file.Files.walkFileTree(FileSystems.getDefault().getPath("maps"),
					new SimpleFileVisitor<java.nio.file.Path>() {
						private FileVisitResult handleMapFile(java.nio.file.Path file) {
							String mapName = file.toFile().getName();
							// Commons Lang split merges adjacent separators, so "a--b" gives two
							// parts; a name is accepted only with six parts, matching the
							// id-updateTs-name-version-btldId-romVersion.bm3 pattern flash()
							// writes.
							String[] splitFileName = StringUtils.split(mapName, "-");
							if (file.toFile().getName().endsWith(".bm3") && splitFileName.length == 6) {
								MapRecord mapRecord = DiagService.parseMapFile(file.toFile());
								maps.add(mapRecord);
							} else {
								new StringBuilder("Ignoring map file ").append(file.toFile().getName());
							}
							return FileVisitResult.CONTINUE;
						}

						@Override
						public FileVisitResult visitFile(java.nio.file.Path file, BasicFileAttributes attrs)
								throws IOException {
							return handleMapFile(file);
						}

						@Override
						public FileVisitResult preVisitDirectory(java.nio.file.Path dir, BasicFileAttributes attrs)
								throws IOException {
							return FileVisitResult.CONTINUE;
						}

						private FileVisitResult proceed() {
							return FileVisitResult.CONTINUE;
						}
					});
			// Any Throwable during the walk discards the partial list and returns an empty one.
			return maps;
		} catch (Throwable t) {
		}
		return new ArrayList<MapRecord>();
	}

	@MessageMapping("/id")
	@SendToUser
	private VehicleDataResponse id(@Payload UpdateRequest updateRequest) {
		VehicleDataResponse response = new VehicleDataResponse();
		// Agent details are filled in first, so even NOT_FOUND and ERROR replies carry them.
		response.setAgentVersion(Agent.version);
		response.setAgentOS(HostPlatform.current().name());
		response.setAgentOSVersion(HostPlatform.current().getVersion());
		response.setPprt(ServerConnector.localPort);
		try {
			Endpoint vehicle = VehicleSession.vehicle;
			if (vehicle == null) {
				response.setStatus(VehicleDataResponse.Status.NOT_FOUND);
				return response;
			}

			// The false flag and the later readCodingFromEcu path mean the returned state is used
			// first and the ECU is read only when there is none.
			VehicleFlashState flashState = flashService.loadCodingBackup(vehicle, false);
			// a forced update only reuses the backup when it holds valid, forced ids
			if (updateRequest.isForceUpdate() && (flashState == null || flashState.getVehicleIdentification() == null
					|| !flashState.getVehicleIdentification().isValid() || !flashState.isForceIds())) {
				flashState = null;
			}
			// With no usable state the ECU is read, but never while a flash is running; the read
			// is saved only when its coding data validates against its own VIN.
			if (flashState == null) {
				
				if (DiagService.isFlashing()) {
					response.setStatus(VehicleDataResponse.Status.ERROR);
					return response;
				}
				
				try {
					DiagService.uploadLogs(null);
					VehicleConnection.closeConnection();
					diagHandler.setState(DiagService.DiagState.PAUSED);
					flashState = flashService.readCodingFromEcu(FlashService.DME, null, vehicle);
					if (flashState != null && flashState.getCodingData().isValidFor(flashState.getVin())) {
						flashService.saveCodingData(flashState, vehicle, flashState.getLastFlashType(), false);
					} else {
						response.setStatus(VehicleDataResponse.Status.ERROR);
						return response;
					}
				} finally {
					diagHandler.setState(DiagService.DiagState.READY);
				}
			} else {
				flashService.saveCodingData(flashState, vehicle, flashState.getLastFlashType(), false);
			}

			if (carSimulation) {
				flashState.setVin(vehicle.getVin());
			}
			response.setVin(vehicle.getVin());
			// readDevInfo is called with false here, while updateCoding() passes true.
			response.setDevInfo(flashService.readDevInfo(FlashService.DME, vehicle, false));

			response.setVehicleData(flashState);
			response.setStatus(VehicleDataResponse.Status.SUCCESS);
		} catch (Throwable t) {
			response.setStatus(VehicleDataResponse.Status.ERROR);
		}
		return response;
	}
	
	@MessageMapping("/ids")
	@SendToUser
	private VehicleDataResponse ids(@Payload EcuInfo ecuRequest) {
		VehicleDataResponse response = new VehicleDataResponse();
		try {
			Endpoint vehicle = VehicleSession.vehicle;
			// Flashing takes priority, so a flash in progress gives NOT_READY even when no vehicle
			// is connected.
			if (DiagService.isFlashing()) {
				response.setStatus(VehicleDataResponse.Status.NOT_READY);
			} else if (vehicle == null) {
				response.setStatus(VehicleDataResponse.Status.NOT_FOUND);
			} else {
				try {
					DiagService.uploadLogs(null);
					VehicleConnection.closeConnection();
					diagHandler.setState(DiagService.DiagState.PAUSED);
					response.setVin(vehicle.getVin());
					// Only the requested ECU is read, and the result is wrapped in a new flash
					// state that holds just the identification.
					VehicleIdentification vi = flashService.readSvk(ecuRequest.getEcu());
					if (vi != null) {
						VehicleFlashState vfs = new VehicleFlashState();
						vfs.setVehicleIdentification(vi);
						response.setVehicleData(vfs);
						response.setStatus(VehicleDataResponse.Status.SUCCESS);
						new StringBuilder("Returning ids ").append(response);
					} else {
						response.setStatus(VehicleDataResponse.Status.ERROR);
					}
				} finally {
					diagHandler.setState(DiagService.DiagState.READY);
				}
			}
		} catch (Throwable t) {
			response.setStatus(VehicleDataResponse.Status.ERROR);
		}
		return response;
	}

	@MessageMapping("/updatecoding")
	@SendToUser
	private VehicleDataResponse updateCoding() throws Exception {
		// Sets READY at the start and never PAUSED, unlike the other handlers that read coding;
		// exceptions from the loads propagate because there is no catch.
		diagHandler.setState(DiagService.DiagState.READY);
		VehicleDataResponse response = new VehicleDataResponse();
		Endpoint vehicle = VehicleSession.vehicle;
		if (vehicle == null) {
			response.setStatus(VehicleDataResponse.Status.NOT_FOUND);
			return response;
		}
		VehicleFlashState vfs = flashService.loadCodingBackup(vehicle, false);
		if (vfs == null) {
			response.setStatus(VehicleDataResponse.Status.ERROR);
			return response;
		}
		// The DME type is resolved by fallback: the stored dmeType string, then the stored uif,
		// then a live readDevInfo. For example, when both stored values map to UNKNOWN, the live
		// read decides.
		DMEType dmeType = DMEType.toDMEType(vfs.getDmeType());
		if (DMEType.UNKNOWN.equals(dmeType)) {
			dmeType = DMEType.toDMEType(vfs.getUif());
			if (DMEType.UNKNOWN.equals(dmeType)) {
				dmeType = DMEType.toDMEType(flashService.readDevInfo(FlashService.DME, VehicleSession.vehicle, true));
			}
		}
		// MG1 DMEs are read through flashProgrammer and all others through flashService.
		VehicleFlashState codingBackup = dmeType.isMG1() ? 
				flashProgrammer.readCodingFromEcu(FlashService.DME, dmeType.name(), VehicleSession.vehicle) :
				flashService.readCodingFromEcu(FlashService.DME, dmeType.name(), VehicleSession.vehicle);
		// The fresh coding replaces the stored coding only when it validates against its VIN;
		// otherwise the stored state is returned unchanged.
		if (codingBackup != null && codingBackup.getCodingData() != null && codingBackup.getCodingData().isValidFor(codingBackup.getVin())) {
			vfs.setCodingData(codingBackup.getCodingData());
			flashService.saveCodingData(vfs, vehicle, vfs.getLastFlashType(), false);
		}
		response.setVehicleData(vfs);
		try { 
			// The diagnostic, energy-mode and raw-request steps on address 23 are all skipped
			// after the first failure, and errors are ignored; flash() runs the same steps.
			flashService.startDefaultDiag((byte) 23);
			flashService.setDefaultEnergyMode((byte) 23);
			VehicleConnection.runAndClose((byte) 23, vehicle, "11 01", null);
		} catch (Throwable t) { 
		}
		VehicleConnection.closeConnection();
		return response;
	}

	@MessageMapping("/confirmunlock")
	@SendToUser
	private VehicleDataResponse confirmUnlock() throws Exception {
		VehicleDataResponse response = new VehicleDataResponse();
		try {
			Endpoint vehicle = VehicleSession.vehicle;
			if (vehicle == null) {
				response.setStatus(VehicleDataResponse.Status.NOT_FOUND);
				return response;
			}
			VehicleFlashState vfs = flashService.loadCodingBackup(vehicle, false);
			// A null backup makes this throw; the catch turns that into ERROR.
			vfs.setUnlockDone(true);
			vfs.setUnlockDoneDate(new Date());
			flashService.saveCodingData(vfs, vehicle, vfs.getLastFlashType(), false);
			response.setVehicleData(vfs);
			response.setAgentVersion(Agent.version);
			response.setStatus(VehicleDataResponse.Status.SUCCESS);
		} catch (Throwable t) {
			response.setAgentVersion(Agent.version);
			response.setStatus(VehicleDataResponse.Status.ERROR);
		}
		return response;
	}

	@MessageMapping("/flash")
	@SendToUser
	private DownloadDone flash(@Payload UpdateRequest updateRequest) {
		DownloadDone response = new DownloadDone();
		boolean mg1 = false;
		Endpoint vehicle = VehicleSession.vehicle;
		try {
			// Type D only downloads, so the ignition check is skipped for it. For other types with
			// the ignition off, the same raw frame as in readDme() is sent to address 64, followed
			// by a three-second wait and one recheck.
			if (!DownloadRequest.Type.D.equals(updateRequest.getType()) && !diagHandler.isIgnitionOn()) {
				String obdToDs2 = "310110010a0a43";
				VehicleConnection.sendFrame((byte) 64, VehicleConnection.newRequest(obdToDs2, null));
				Thread.sleep(3000);
				boolean ign = diagHandler.isIgnitionOn();
				if (!ign) {
					response.setStatus(DownloadDone.Status.ERROR_BEFORE_START);
					response.setMsg(MessageBundle.getMessage("flash.failed.preconds", "ignition off"));
					return response;
				}
			}
			String readMapData = updateRequest.getData();
			// Inline data takes priority; only when it is empty is a stored map looked up by the
			// request id.
			if (StringUtils.isEmpty(readMapData) && StringUtils.isNotEmpty(updateRequest.getId())) {
				MapRecord mr = diagHandler.findMap(updateRequest.getId(), null, true);
				if (mr != null && mr.getData() != null && mr.getData().getData() != null) {
					readMapData = mr.getData().getData();
				}
			}
			if (StringUtils.isEmpty(readMapData)) {
				response.setStatus(DownloadDone.Status.ERROR_BEFORE_START);
				response.setMsg(MessageBundle.getMessage("flash.failed.invaliddata"));
				return response;
			}
			// Invalid Base64 throws IllegalArgumentException, which the generic catch turns into
			// ERROR.
			byte[] mapBytes = Base64.getDecoder().decode(readMapData);
			byte[] unpacked = mapBytes;
			if (unpacked == null || unpacked.length == 0) {
				throw new IllegalArgumentException("cannot be null or empty");
			}
			Inflater decompresser = new Inflater();
			decompresser.setInput(mapBytes);
			// The buffer starts at the compressed size and grows as inflated output is added.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(mapBytes.length);
			byte[] buf = new byte[1024];
			while (!decompresser.finished()) {
				int size = decompresser.inflate(buf);
				// Zero bytes out with more input needed means the zlib stream was cut short, so
				// partial data is rejected instead of looping forever.
				if (size == 0 && decompresser.needsInput()) {
					throw new IllegalArgumentException("incomplete map data");
				}
				bos.write(buf, 0, size);
			}
			bos.close();
			unpacked = bos.toByteArray();
			new StringBuilder("Original: ").append(mapBytes.length);
			new StringBuilder("Decompressed: ").append(unpacked.length);
			// Frees the Inflater's native memory once decoding is done.
			decompresser.end();
			ObjectMapper om = new ObjectMapper();
			// Unknown JSON properties are ignored, so maps holding extra fields still load.
			om.configure(JsonGenerator.Feature.IGNORE_UNKNOWN, true);
			om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			final MapRecord mr = om.readValue(unpacked, MapRecord.class);
			
			String originalMapId = updateRequest.getId();
			// Every stored map whose file id matches the request id, ignoring case, is deleted
			// before the new map is saved; the request id and mr.getId() can differ.
			removeMapsWithId(originalMapId);

			// L and LF maps are flashed without being stored.
			if (!DownloadRequest.Type.L.equals(updateRequest.getType()) && !DownloadRequest.Type.LF.equals(updateRequest.getType())) {
				// Characters other than letters, digits, spaces and dashes become spaces, then
				// dashes become underscores so the name stays one dash-separated field; for
				// example "Stage 1/E85-v2" becomes "Stage 1 E85_v2".
				String mapName = mr.getName().replaceAll("[^a-zA-Z0-9 -]", " ");
				mapName = StringUtils.replace(mapName, "-", "_");
				File mapFile = new File("maps", mr.getId() + "-" + mr.getUpdateTs() + "-" + mapName + "-" + mr.getVersion()
						+ "-" + StringUtils.replace(mr.getBtldId(), "-", "_") + "-" + mr.getRomVersion() + ".bm3");
				// The canonical path must lie inside "maps" before anything is written.
				if (!mapFile.getCanonicalFile().toPath().startsWith(new File("maps").getCanonicalFile().toPath())) {
					throw new IllegalArgumentException("map file outside maps " + mapFile);
				}
				new StringBuilder("Saving map to ").append(mapFile);
				// The compressed bytes are stored, not the inflated JSON.
				FileUtils.writeByteArrayToFile(mapFile, mapBytes);
			}
			
			if (updateRequest.getType().equals(DownloadRequest.Type.D)) {
				response = new DownloadDone();
				response.setId(mr.getId());
				response.setStatus(DownloadDone.Status.SUCCESS);
				response.setMsg(MessageBundle.getMessage("status.download.success"));
				new StringBuilder("Map downloaded ").append(mr);
			} else if (updateRequest.getType().equals(DownloadRequest.Type.EGS_S) || 
					updateRequest.getType().equals(DownloadRequest.Type.EGS_M) ||  
					updateRequest.getType().equals(DownloadRequest.Type.EGS_M_CS)) {
				
				// EGS types go to egsFlashHandler; an encrypted efp is first decrypted with
				// FlashHandler.buildMapKey into an EcuInfo and set as gfp.
				DiagService.abortDiagnostics(DiagService.DiagState.FLASHING);
				DownloadRequest req = new DownloadRequest();
				req.setOf(mr);
				req.setType(updateRequest.getType());
				if (mr.getEfp() != null && mr.getEfp().length > 0) {
					EcuInfo efp = om.readValue(Crypto.decryptBytes(mr.getEfp(), FlashHandler.buildMapKey(mr, null)), EcuInfo.class);
					mr.setGfp(efp);
				}
				response = egsFlashHandler.flashVehicle(req);
				
			} else {
				DiagService.abortDiagnostics(DiagService.DiagState.FLASHING);
				DownloadRequest req = new DownloadRequest();
				req.setOf(mr);
				req.setType(updateRequest.getType());
				DMEType dmeType = DMEType.toDMEType(mr.getDmeType());
				// For MG1 maps, efp is decrypted with FlashProgrammer's key into an EcuBlockSet;
				// mg1 is recorded so the finally block also resets address 24.
				if (dmeType.isMG1()) {
					mg1 = true;
					if (mr.getEfp() != null && mr.getEfp().length > 0) {
						EcuBlockSet efp = om.readValue(Crypto.decryptBytes(mr.getEfp(), FlashProgrammer.buildMapKey(mr, null)), EcuBlockSet.class);
						mr.setFp(efp);
					}
					response = flashProgrammer.flashVehicle(req);
				} else {
					response = flashService.flashVehicle(req);
				}
			}
		} catch (ConnectionLostException | RejectedExecutionException ce) {
			log.error("Failed flashing, connection not found to vehicle.");
			response.setStatus(DownloadDone.Status.ERROR_BEFORE_START);
			response.setMsg(MessageBundle.getMessage("status.novehicle"));
		} catch(Throwable t) {
			log.error(new StringBuilder("Failed flashing ").append(t.getMessage()).toString());
			response.setStatus(DownloadDone.Status.ERROR);
			response.setMsg(MessageBundle.getMessage("flash.internal.error"));
		} finally {
			if (!updateRequest.getType().equals(DownloadRequest.Type.D)) {
				// Cleanup runs only after SUCCESS or ERROR_BEFORE_START. Each step has its own
				// try, so a failed reset does not skip clearing faults.
				if (response != null && (DownloadDone.Status.SUCCESS.equals(response.getStatus()) || DownloadDone.Status.ERROR_BEFORE_START.equals(response.getStatus()))) {
					try { 
						flashService.startDefaultDiag((byte) 23);
						flashService.setDefaultEnergyMode((byte) 23);
						VehicleConnection.runAndClose((byte) 23, vehicle, "11 01", null);
					} catch (Throwable t) { 
					}
					try {
						flashService.clearFaults(false);
					} catch (Throwable t) {
						
					}
					if (mg1) {
						try {
							VehicleConnection.runAndClose((byte) 24, vehicle, "11 01", null);
						} catch (Throwable t) { 
						}
					}
				}
				try {
					// The connection is closed for every type except D, whatever the status.
					VehicleConnection.closeConnection();
				} catch (Throwable t) {
					
				}
			} 
			// These run for every type, including D: all three flash beans are reset, agent
			// details are stamped on the response, and the state returns to READY.
			flashService.reset();
			flashProgrammer.reset();
			egsFlashHandler.reset();
			response.setType(updateRequest.getType());
			response.setAgentVersion(Agent.version);
			response.setAgentOS(HostPlatform.current().name());
			response.setAgentOSVersion(HostPlatform.current().getVersion());
			diagHandler.setState(DiagService.DiagState.READY);
		}
		return response;
	}
	
	/**
	 * Returns null when the canonical path is the "log" directory itself or lies outside it; for
	 * example "" and "../x" give null while "a.csv" gives log/a.csv. A missing file is still
	 * returned, and IOException from path resolution propagates.
	 */
	private static File logFile(String name) throws IOException {
		File dir = new File("log");
		File f = new File(dir, name);
		java.nio.file.Path base = dir.getCanonicalFile().toPath();
		java.nio.file.Path target = f.getCanonicalFile().toPath();
		if (target.equals(base) || !target.startsWith(base)) {
			return null;
		}
		return f;
	}

	private void removeMapsWithId(final String id) throws Exception { 
		// Creating "maps" first keeps the walk from failing when the directory does not exist yet.
		new File("maps").mkdir();
		java.nio.file.Files.walkFileTree(FileSystems.getDefault().getPath("maps"),
				new MapRemovalVisitor(this, id));
	}
}
