package com.garmerel.agent.util;

import com.garmerel.data.AgentConstants;
import com.garmerel.data.CodingData;
import com.garmerel.data.DMEType;
import com.garmerel.data.DataSegment;
import com.garmerel.data.DownloadDone;
import com.garmerel.data.DownloadRequest;
import com.garmerel.data.DownloadStatus;
import com.garmerel.data.FlashBlock;
import com.garmerel.data.MapRecord;
import com.garmerel.data.VehicleFlashState;
import com.garmerel.data.VehicleIdentification;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Talks to the DME (address 0x12) for identification, fault memory, coding backup and flashing.
 * Requests go out through VehicleConnection to the connected vehicle; answers are parsed with the request
 * classes of this package. Coding backups are kept as JSON files, one per VIN, in the backup
 * directory.
 */
@Component("fh")
public class FlashService {

	private static final Log LOG = LogFactory.getLog(FlashService.class);

	protected static final byte DME = (byte) 0x12;

	protected static final byte FUNCTIONAL = (byte) 0xDF;

	private static final String backupDirName = "backup";

	/**
	 * Flash memory of the DME as the map images lay it out, a fixed layout: the 4 MB image starts at
	 * address 0, the calibration area sits at 0x180000..0x1FFFFF.
	 */
	private static final long FLASH_BASE = 0x0L;
	private static final int FLASH_SIZE = 0x400000;
	private static final int CALIBRATION_OFFSET = 0x180000;
	private static final int CALIBRATION_SIZE = 0x80000;
	private static final int READ_CHUNK = 0x400;

	/** First and last coding data identifiers (CodingDataService accepts 0x3000..0x37FD). */
	private static final int CODING_FIRST = 0x3000;
	private static final int CODING_LAST = 0x37FD;
	private static final int CODING_MAX_GAP = 16;

	@Value("${car.simulation:false}")
	boolean carSimulation;

	private final Map<String, VehicleIdentification> identifications = new ConcurrentHashMap<>();

	private final Map<String, String> devInfos = new ConcurrentHashMap<>();

	protected volatile DownloadStatus progress;

	protected final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	// ------------------------------------------------------------------ requests

	/**
	 * Sends one request to an ECU of the connected vehicle and returns its answer. A failed
	 * exchange or a missing answer means the vehicle is gone.
	 */
	protected DiagFrame send(byte ecu, Packet packet) throws ConnectionLostException {
		DiagFrame resp;
		try {
			resp = VehicleConnection.sendFrame(ecu, packet);
		} catch (AgentException e) {
			throw new ConnectionLostException();
		}
		if (resp == null) {
			throw new ConnectionLostException();
		}
		return resp;
	}

	/**
	 * Sends one request to all ECUs (functional address) and returns the answers collected.
	 */
	protected FrameList sendFunctional(Packet packet) throws ConnectionLostException {
		if (VehicleSession.simulated) {
			return new FrameList();
		}
		try {
			BytesFrame request = new CommandBuilder((byte) 0xF4).buildCommandTo(FUNCTIONAL, packet);
			return VehicleConnection.connect(VehicleSession.vehicle).sendRequest(request);
		} catch (RuntimeException e) {
			throw new ConnectionLostException();
		}
	}

	protected DiagFrame send(byte ecu, String hex) throws ConnectionLostException {
		return send(ecu, VehicleConnection.newRequest(hex));
	}

	/**
	 * Sends the request and fails the ECU when it does not answer positively.
	 */
	protected DiagFrame sendChecked(byte ecu, Packet packet, String what) throws ConnectionLostException {
		DiagFrame resp = send(ecu, packet);
		if (isResponseError(resp)) {
			failEcuWith(ecu, what + " failed: " + describe(resp));
		}
		return resp;
	}

	/**
	 * An answer is an error when it is missing, negative, or not a positive answer at all (for
	 * example the echo of the request).
	 */
	public boolean isResponseError(DiagFrame resp) {
		if (resp == null || resp.getLength() < 3) {
			return true;
		}
		if (resp.isNegativeResponse()) {
			return true;
		}
		return !resp.isPositiveResponse();
	}

	/**
	 * Ends the running job for this ECU: throws a FlashException carrying a DownloadDone with the
	 * ECU and the message.
	 */
	public void failEcuWith(byte ecu, String msg) {
		LOG.error("ECU " + HexUtil.byteToHex(ecu) + ": " + msg);
		DownloadDone done = new DownloadDone();
		done.setEcu(ecu);
		done.setMsg(msg);
		done.setStatus(DownloadDone.Status.ERROR);
		throw new FlashException(done);
	}

	protected static String describe(DiagFrame resp) {
		if (resp == null) {
			return "no answer";
		}
		return HexUtil.spacedHex(resp.getBytes());
	}

	public boolean isCarSimulation() {
		return carSimulation || VehicleSession.simulated;
	}

	// ------------------------------------------------------------------ identification

	/**
	 * Reads the software identification (SVK) of the ECU and returns its bootloader, software,
	 * calibration, coding and hardware ids.
	 */
	public VehicleIdentification readSvk(byte ecu) throws ConnectionLostException {
		DiagFrame resp = send(ecu, "22 F1 01");
		if (isResponseError(resp) || !new SvkService().matches(resp)) {
			LOG.info("No SVK from " + HexUtil.byteToHex(ecu) + ": " + describe(resp));
			return null;
		}
		SvkService.SvkTelegram svk = new SvkService.SvkTelegram(resp, "SVK");
		VehicleIdentification vi = new VehicleIdentification();
		int swfl = 0;
		for (SoftwareVersion sv : svk.getXweList()) {
			String id = formatId(sv.getRawData());
			String family = sv.getType().getName();
			if ("BTLD".equals(family) && vi.getBootloaderId() == null) {
				vi.setBootloaderId(id);
			} else if ("SWFL".equals(family)) {
				if (swfl == 0) {
					vi.setSoftwareId(id);
				} else if (swfl == 1) {
					vi.setCalibrationId(id);
				}
				swfl++;
			} else if ("CAFD".equals(family) && vi.getCodingId() == null) {
				vi.setCodingId(id);
			} else if ("HWEL".equals(family) && vi.getHardwareId() == null) {
				vi.setHardwareId(id);
			}
		}
		return vi;
	}

	/**
	 * SVK entry (class, 4 id bytes, 3 version bytes) as "xxxxxxxx-nnn.nnn.nnn", the form map
	 * files carry.
	 */
	protected static String formatId(byte[] raw) {
		StringBuilder sb = new StringBuilder();
		sb.append(HexUtil.toHexRange(raw, 1, 4, "").toLowerCase());
		sb.append('-');
		for (int i = 5; i < 8; i++) {
			sb.append(StringUtils.leftPad(String.valueOf(raw[i] & 0xFF), 3, "0"));
			if (i < 7) {
				sb.append('.');
			}
		}
		return sb.toString();
	}

	protected static String vinOf(Endpoint vehicle) {
		return vehicle == null ? null : vehicle.getVin();
	}

	/**
	 * Identification of the DME of this vehicle, read once per VIN unless forced.
	 */
	public VehicleIdentification loadVehicleIdentification(boolean force, Endpoint vehicle) throws ConnectionLostException {
		if (vehicle == null) {
			return null;
		}
		String vin = StringUtils.defaultString(vinOf(vehicle));
		VehicleIdentification vi = identifications.get(vin);
		if (vi == null || force) {
			VehicleConnection.connect(vehicle);
			vi = readSvk(DME);
			if (vi != null) {
				identifications.put(vin, vi);
			}
		}
		return vi;
	}

	/**
	 * Development info of the ECU: ReadDevelopmentInfo for the software entries of its SVK, the
	 * printable text of the first answer. Kept per VIN unless forced.
	 */
	public String readDevInfo(byte ecu, Endpoint vehicle, boolean force) throws ConnectionLostException {
		String key = StringUtils.defaultString(vinOf(vehicle)) + "/" + HexUtil.byteToHex(ecu);
		String cached = devInfos.get(key);
		if (cached != null && !force) {
			return cached;
		}
		DiagFrame svkResp = send(ecu, "22 F1 01");
		if (isResponseError(svkResp) || !new SvkService().matches(svkResp)) {
			return null;
		}
		SvkService.SvkTelegram svk = new SvkService.SvkTelegram(svkResp, "SVK");
		ReadDevelopmentInfoService service = new ReadDevelopmentInfoService();
		for (SoftwareVersion sv : svk.getXweList()) {
			if (sv.getType().getCategory() != ProcessCategory.SWFL) {
				continue;
			}
			Packet request;
			try {
				request = service.createTelegram(sv);
			} catch (RuntimeException e) {
				LOG.warn("ReadDevelopmentInfo request not buildable for " + sv.getName() + ": " + e);
				continue;
			}
			DiagFrame resp = send(ecu, request);
			if (isResponseError(resp)) {
				continue;
			}
			String text = printable(UdsUtils.tailAfter(resp, 4));
			if (StringUtils.isNotBlank(text)) {
				devInfos.put(key, text);
				return text;
			}
		}
		return null;
	}

	private static String printable(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			if (b >= 0x20 && b < 0x7F) {
				sb.append((char) b);
			} else if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
				sb.append(' ');
			}
		}
		return sb.toString().trim();
	}

	/**
	 * DME type from the coding backup, else from the development info of the DME.
	 */
	public DMEType detectDmeType(Endpoint vehicle) {
		if (vehicle == null) {
			return DMEType.UNKNOWN;
		}
		VehicleFlashState vfs = loadCodingBackup(vehicle, false);
		DMEType type = DMEType.UNKNOWN;
		if (vfs != null) {
			type = DMEType.toDMEType(vfs.getDmeType());
			if (DMEType.UNKNOWN.equals(type)) {
				type = DMEType.toDMEType(vfs.getUif());
			}
		}
		if (DMEType.UNKNOWN.equals(type) && !isCarSimulation()) {
			try {
				type = DMEType.toDMEType(readDevInfo(DME, vehicle, false));
			} catch (Throwable t) {
				LOG.debug("DME type not readable " + t.getMessage());
			}
		}
		return type;
	}

	/**
	 * Name of the active diagnostic session of the ECU (22 F1 86). A programming session means the
	 * ECU runs its bootloader.
	 */
	public String getSessionMode(int ecu) throws ConnectionLostException {
		ActiveDiagnosticSessionService service = new ActiveDiagnosticSessionService();
		DiagFrame resp = send((byte) ecu, service.defaultTelegram());
		if (isResponseError(resp) || resp.getLength() < 6) {
			return null;
		}
		return ActiveDiagnosticSessionService.parseResponse(resp).describeSession();
	}

	// ------------------------------------------------------------------ fault memory, sessions

	/** Clears the fault memory of all ECUs (14 FF FF FF, functional). */
	public void clearFaults(boolean strict) throws ConnectionLostException {
		sendFunctional(new ClearAllDtcRequest().defaultTelegram());
	}

	public void startDefaultDiag(byte ecu) throws ConnectionLostException {
		sendChecked(ecu, VehicleConnection.newRequest("10 01"), "default session");
	}

	/**
	 * Reads the energy mode of the ECU and sets it back to normal (0) when it differs.
	 */
	public void setDefaultEnergyMode(byte ecu) throws ConnectionLostException {
		DiagFrame resp = send(ecu, new EnergyModeService().defaultTelegram());
		if (!isResponseError(resp) && resp.getLength() >= 6 && EnergyModeService.parseMode(resp).getMode() == 0) {
			return;
		}
		sendChecked(ecu, VehicleConnection.newRequest("31 01 0F 0C 00"), "energy mode normal");
	}

	// ------------------------------------------------------------------ ECU read

	public byte[] readEcuDataFull(Endpoint vehicle) throws ConnectionLostException {
		return readMemory(vehicle, FLASH_BASE, FLASH_SIZE);
	}

	public byte[] readEcuDataBasic(Endpoint vehicle) throws ConnectionLostException {
		return readMemory(vehicle, FLASH_BASE + CALIBRATION_OFFSET, CALIBRATION_SIZE);
	}

	/**
	 * Reads DME memory with ReadMemoryByAddress (23 24 addr4 len2) in chunks. A refused chunk ends
	 * the read; what was read so far is returned.
	 */
	protected byte[] readMemory(Endpoint vehicle, long start, int size) throws ConnectionLostException {
		if (vehicle == null) {
			return null;
		}
		VehicleConnection.connect(vehicle);
		startDefaultDiag(DME);
		sendChecked(DME, VehicleConnection.newRequest("10 03"), "extended session");
		ByteArrayOutputStream out = new ByteArrayOutputStream(size);
		int done = 0;
		while (done < size) {
			int len = Math.min(READ_CHUNK, size - done);
			long addr = start + done;
			byte[] req = new byte[8];
			req[0] = 0x23;
			req[1] = 0x24;
			req[2] = (byte) (addr >> 24);
			req[3] = (byte) (addr >> 16);
			req[4] = (byte) (addr >> 8);
			req[5] = (byte) addr;
			req[6] = (byte) (len >> 8);
			req[7] = (byte) len;
			DiagFrame resp = send(DME, new BasicPacket(req, null));
			if (isResponseError(resp)) {
				LOG.warn("Memory read stopped at " + Long.toHexString(addr) + ": " + HexUtil.spacedHex(resp.getBytes()));
				break;
			}
			byte[] data = UdsUtils.tailAfter(resp, 3);
			if (data.length == 0) {
				break;
			}
			out.write(data, 0, data.length);
			done += data.length;
			progress = new DownloadStatus(done, size, "read");
		}
		return out.toByteArray();
	}

	// ------------------------------------------------------------------ coding backup

	private static File backupFile(String vin) {
		return new File(backupDirName, vin + ".json");
	}

	/** The coding backup stored for this vehicle, or null. */
	public VehicleFlashState loadCodingBackup(Endpoint vehicle, boolean readIfMissing) {
		String vin = vinOf(vehicle);
		if (StringUtils.isEmpty(vin)) {
			return null;
		}
		File f = backupFile(vin);
		try {
			if (f.exists()) {
				return mapper.readValue(f, VehicleFlashState.class);
			}
		} catch (Throwable t) {
			LOG.error("Failed loading coding backup " + f + " " + t.getMessage());
		}
		return null;
	}

	/**
	 * Writes the flash state as the vehicle's coding backup. A save made to sync clears the
	 * needs-sync flag; any other save sets it.
	 */
	public void saveCodingData(VehicleFlashState vfs, Endpoint vehicle, DownloadRequest.Type lastFlashType, boolean sync) {
		String vin = StringUtils.defaultIfEmpty(vfs.getVin(), vinOf(vehicle));
		vfs.setVin(vin);
		vfs.setLastFlashType(lastFlashType);
		vfs.setNeedsSync(!sync);
		try {
			FileUtils.forceMkdir(new File(backupDirName));
			// named by the vehicle's VIN, the name loadCodingBackup looks for
			mapper.writeValue(backupFile(StringUtils.defaultIfEmpty(vinOf(vehicle), vin)), vfs);
		} catch (Exception e) {
			throw new RuntimeException("Failed saving coding backup for " + vin + " " + e.getMessage(), e);
		}
	}

	/**
	 * Reads VIN, identification and coding data records of the ECU into a new flash state. The
	 * coding records are the data identifiers 0x3000..0x37FD the ECU answers; the scan stops after
	 * a run of refused identifiers.
	 */
	public VehicleFlashState readCodingFromEcu(byte ecu, String dmeTypeName, Endpoint vehicle) throws ConnectionLostException {
		if (vehicle == null) {
			return null;
		}
		VehicleConnection.connect(vehicle);
		DiagFrame vinResp = send(ecu, new VinService().defaultTelegram());
		String vin = isResponseError(vinResp) ? null : VinService.parse(vinResp).getVin();
		if (StringUtils.isEmpty(vin)) {
			vin = vinOf(vehicle);
		}

		VehicleFlashState vfs = new VehicleFlashState();
		vfs.setVin(vin);
		VehicleIdentification vi = readSvk(ecu);
		vfs.setVehicleIdentification(vi);
		if (vi != null) {
			vfs.setBtldid(vi.getBootloaderId());
		}
		if (StringUtils.isEmpty(dmeTypeName)) {
			String devInfo = readDevInfo(ecu, vehicle, false);
			vfs.setUif(devInfo);
			dmeTypeName = DMEType.toDMEType(devInfo).name();
		}
		vfs.setDmeType(dmeTypeName);

		CodingData coding = new CodingData();
		coding.setVin(vin);
		CodingDataService codingService = new CodingDataService();
		int misses = 0;
		for (int did = CODING_FIRST; did <= CODING_LAST && misses < CODING_MAX_GAP; did++) {
			DiagFrame resp = send(ecu, codingService.createTelegram((Object) new byte[] { (byte) (did >> 8), (byte) did }));
			if (isResponseError(resp) || resp.getLength() < 5) {
				misses++;
				continue;
			}
			misses = 0;
			coding.getRecords().put(Integer.toHexString(did).toUpperCase(), HexUtil.toHexFrom(resp.getBytes(), 5, ""));
		}
		vfs.setCodingData(coding);
		return vfs;
	}

	// ------------------------------------------------------------------ flashing

	/**
	 * Password of the encrypted flash package of a map: SHA-256 over map id, bootloader id and
	 * ROM version (and the extra text when given), as hex.
	 */
	public static String buildMapKey(MapRecord mr, String extra) {
		try {
			String source = mr.getId() + ":" + mr.getBtldId() + ":" + mr.getRomVersion() + (extra == null ? "" : ":" + extra);
			return Hex.encodeHex(KeyCrypto.digest2(source.getBytes("UTF-8"), "SHA-256"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Flashes the map of the request into the DME: identification check, programming session,
	 * security access, then for each block erase, RequestDownload, TransferData, TransferExit,
	 * followed by the programming dependency check, fingerprint and reset. The coding backup
	 * records the result.
	 */
	public DownloadDone flashVehicle(DownloadRequest request) throws ConnectionLostException {
		return flash(DME, request, blocksOf(request));
	}

	/**
	 * Blocks to write for the request type: calibration only for P types, everything for the
	 * others.
	 */
	protected List<FlashBlock> blocksOf(DownloadRequest request) {
		List<FlashBlock> blocks = new ArrayList<>();
		MapRecord mr = request.getOf();
		if (mr == null || mr.getFp() == null) {
			return blocks;
		}
		DownloadRequest.Type type = request.getType();
		if (!DownloadRequest.Type.P.equals(type) && !DownloadRequest.Type.PF.equals(type)) {
			addBlock(blocks, mr.getFp().getBtld());
			addBlock(blocks, mr.getFp().getSoft());
		}
		addBlock(blocks, mr.getFp().getCal());
		return blocks;
	}

	protected static void addBlock(List<FlashBlock> blocks, FlashBlock block) {
		if (block != null && block.segments != null) {
			blocks.add(block);
		}
	}

	protected DownloadDone flash(byte ecu, DownloadRequest request, List<FlashBlock> blocks) throws ConnectionLostException {
		long started = System.currentTimeMillis();
		DownloadDone done = new DownloadDone();
		done.setEcu(ecu);
		MapRecord mr = request.getOf();
		Endpoint vehicle = VehicleSession.vehicle;
		if (vehicle == null) {
			throw new ConnectionLostException();
		}
		if (mr == null || blocks.isEmpty()) {
			done.setStatus(DownloadDone.Status.ERROR_BEFORE_START);
			done.setMsg(MessageBundle.getMessage("flash.failed.invaliddata"));
			return done;
		}
		done.setId(mr.getId());

		VehicleFlashState vfs = loadCodingBackup(vehicle, false);
		if (vfs == null) {
			vfs = readCodingFromEcu(DME, mr.getDmeType(), vehicle);
			if (vfs == null || vfs.getCodingData() == null || !vfs.getCodingData().isValidFor(vfs.getVin())) {
				done.setStatus(DownloadDone.Status.ERROR_BEFORE_START);
				done.setMsg("no coding backup");
				return done;
			}
			saveCodingData(vfs, vehicle, vfs.getLastFlashType(), false);
		}
		if (StringUtils.isNotEmpty(mr.getVin()) && !StringUtils.equalsIgnoreCase(mr.getVin(), vfs.getVin())) {
			done.setStatus(DownloadDone.Status.VIN_MISMATCH);
			return done;
		}
		VehicleIdentification vi = readSvk(ecu);
		if (vi != null && StringUtils.isNotEmpty(mr.getBtldId()) && StringUtils.isNotEmpty(vi.getBootloaderId())
				&& !StringUtils.equalsIgnoreCase(StringUtils.replace(mr.getBtldId(), "_", "-"), vi.getBootloaderId())) {
			done.setStatus(DownloadDone.Status.ERROR_BEFORE_START);
			done.setMsg("bootloader " + vi.getBootloaderId() + " does not match map " + mr.getBtldId());
			return done;
		}

		int total = 0;
		for (FlashBlock block : blocks) {
			for (DataSegment seg : block.segments) {
				total += seg.data == null ? 0 : seg.data.length;
			}
		}
		progress = new DownloadStatus(0, total, "start");
		recordFlash(vfs, null, false);
		saveCodingData(vfs, vehicle, request.getType(), false);

		try {
			sendChecked(ecu, VehicleConnection.newRequest("10 03"), "extended session");
			sendFunctional(VehicleConnection.newRequest("85 02"));
			sendChecked(ecu, new ProgrammingSessionService().defaultTelegram(), "programming session");
			securityAccess(ecu);
			int written = 0;
			for (FlashBlock block : blocks) {
				if (StringUtils.isNotEmpty(block.eraseAddress)) {
					erase(ecu, block);
				}
				for (DataSegment seg : block.segments) {
					written = download(ecu, seg, written, total);
				}
			}
			DiagFrame deps = sendChecked(ecu, VehicleConnection.newRequest("31 01 FF 01"), "check programming dependencies");
			if (deps.getLength() < 7 || !CheckProgDepsRoutine.isPositive(deps.getByte(6))) {
				failEcuWith(ecu, "programming dependencies not met: " + describe(deps));
			}
			sendChecked(ecu, new WriteFingerPrintCommand().createTelegram(), "write fingerprint");
			send(ecu, new HardResetService().defaultTelegram());
		} catch (FlashException fe) {
			DownloadDone failed = fe.getDownload();
			failed.setId(mr.getId());
			failed.setTimeElapsed(System.currentTimeMillis() - started);
			failed.setDownloadProgress(progress);
			return failed;
		}

		vfs.setLastFlashDate(new Date());
		vfs.setFlashCounter(vfs.getFlashCounter() + 1);
		recordFlash(vfs, mr, true);
		saveCodingData(vfs, vehicle, request.getType(), false);

		done.setStatus(DownloadDone.Status.SUCCESS);
		done.setMsg("Flash successful");
		done.setTimeElapsed(System.currentTimeMillis() - started);
		done.setDownloadProgress(progress);
		return done;
	}

	/**
	 * Notes the outcome of a flash of this ECU in the flash state; with success the map written.
	 */
	protected void recordFlash(VehicleFlashState vfs, MapRecord mr, boolean success) {
		vfs.setLastFlashSuccess(success);
		if (success) {
			vfs.setLastMapId(mr.getId());
			vfs.setLastMapName(mr.getName());
		}
	}

	/**
	 * Security access for programming: requests the seed; an all-zero seed means the ECU is
	 * already unlocked. Any other seed is answered with the key Crypto computes from it (the seed
	 * XORed with its default key), sent with SendKey; a refused key fails the job.
	 */
	protected void securityAccess(byte ecu) throws ConnectionLostException {
		DiagFrame resp = sendChecked(ecu, new SeedService().createTelegram(JobGroup.Prog), "request seed");
		byte[] seed = SeedService.parse(resp).getSeed();
		if (!SeedService.isAllZero(seed)) {
			sendChecked(ecu, new SendKeyCommand().createTelegram(JobGroup.Prog, Crypto.xorWithDefaultKey(seed)), "send key");
		}
	}

	protected void erase(byte ecu, FlashBlock block) throws ConnectionLostException {
		byte[] addr = HexUtil.hexToBytes(block.eraseAddress);
		int size = 0;
		for (DataSegment seg : block.segments) {
			size += seg.data == null ? 0 : seg.data.length;
		}
		byte[] req = new byte[4 + 1 + addr.length + 4];
		req[0] = 0x31;
		req[1] = 0x01;
		req[2] = (byte) 0xFF;
		req[3] = 0x00;
		req[4] = 0x44;
		System.arraycopy(addr, 0, req, 5, addr.length);
		HexUtil.writeInt(req, 5 + addr.length, size);
		sendChecked(ecu, new BasicPacket(req, null), "erase " + block.eraseAddress);
	}

	/**
	 * Writes one segment: RequestDownload for its address and length, TransferData in chunks of
	 * at most flashChunkSize (or the ECU's maximum block length), TransferExit.
	 */
	protected int download(byte ecu, DataSegment seg, int written, int total) throws ConnectionLostException {
		if (seg.data == null || seg.data.length == 0) {
			return written;
		}
		byte[] addr = HexUtil.hexToBytes(seg.getTargetAddress());
		int address = 0;
		for (byte b : addr) {
			address = (address << 8) | (b & 0xFF);
		}
		DiagFrame resp = sendChecked(ecu, RequestDownloadCommand.DOWNLOAD.createTelegram(address, seg.data.length, false), "request download");
		int chunk = AgentConstants.flashChunkSize;
		try {
			int max = Integer.parseInt(RequestDownloadCommand.DOWNLOAD.createResponse(resp).toMap().values().iterator().next().toString());
			if (max > 2 && max - 2 < chunk) {
				chunk = max - 2;
			}
		} catch (RuntimeException e) {
			LOG.debug("No max block length in " + describe(resp));
		}
		TransferDataService transfer = new TransferDataService();
		byte counter = 1;
		for (int off = 0; off < seg.data.length; off += chunk) {
			int len = Math.min(chunk, seg.data.length - off);
			byte[] part = new byte[len];
			System.arraycopy(seg.data, off, part, 0, len);
			sendChecked(ecu, transfer.buildRequest(counter, part), "transfer data");
			counter++;
			written += len;
			progress = new DownloadStatus(written, total, "write");
		}
		sendChecked(ecu, VehicleConnection.newRequest("37"), "transfer exit");
		return written;
	}

	/**
	 * Forgets what this bean remembers between jobs: identifications, development info and the
	 * progress of the last job.
	 */
	public void reset() {
		identifications.clear();
		devInfos.clear();
		progress = null;
	}
}
