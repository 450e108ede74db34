package com.garmerel.agent.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garmerel.agent.AgentTestSupport;
import com.garmerel.data.DataSegment;
import com.garmerel.data.EcuBlockSet;
import com.garmerel.data.EcuInfo;
import com.garmerel.data.FlashBlock;
import com.garmerel.data.MapRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import org.jasypt.encryption.pbe.StandardPBEByteEncryptor;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * /flash (download and flash types), /maps and /map through the running agent and
 * the stand-in car. Maps are kept in the clear fp/gfp fields or, for MG1, encrypted in efp with
 * the key buildMapKey derives.
 */
public class FlashMapJobsTest {

	private static final String DME_BTLD = "00002a7c-005.010.001";
	private static final String EGS_BTLD = "00000c02-003.000.000";
	private static final int CAL = 0x180000;

	private final ObjectMapper om = new ObjectMapper();

	@BeforeClass
	public static void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
	}

	@AfterClass
	public static void removeBackup() throws Exception {
		CodingBackupFiles.remove();
	}

	@After
	public void removeMaps() {
		File[] files = new File("maps").listFiles((d, name) -> name.startsWith("T10"));
		for (File f : files == null ? new File[0] : files) {
			f.delete();
		}
	}

	private static byte[] blockData(int size, int salt) {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (i * 7 + salt);
		}
		return data;
	}

	private static FlashBlock block(int address, byte[] data) {
		DataSegment seg = new DataSegment();
		seg.setTargetAddress(String.format("%08X", address));
		seg.setData(data);
		FlashBlock block = new FlashBlock();
		block.setEraseAddress(seg.getTargetAddress());
		block.setSegments(new DataSegment[] { seg });
		return block;
	}

	private static MapRecord map(String id, String dmeType, String btldId) {
		MapRecord mr = new MapRecord();
		mr.setId(id);
		mr.setName("Stage 1-E85!");
		mr.setVersion("3");
		mr.setRomVersion("A1B2C3");
		mr.setBtldId(btldId);
		mr.setUpdateTs(1700000000000L);
		mr.setDmeType(dmeType);
		return mr;
	}

	private static EcuBlockSet calibration(byte[] data) {
		EcuBlockSet fp = new EcuBlockSet();
		fp.setCal(block(CAL, data));
		return fp;
	}

	private JsonNode flash(String type, MapRecord mr) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(bos)) {
			out.write(om.writeValueAsBytes(mr));
		}
		Map<String, Object> request = new HashMap<>();
		request.put("type", type);
		request.put("id", mr.getId());
		request.put("data", Base64.getEncoder().encodeToString(bos.toByteArray()));
		return AgentTestSupport.call("flash", request);
	}

	@Test
	public void downloadSavesTheMapUnderItsBuiltName() throws Exception {
		JsonNode answer = flash("D", map("T10D", "MEVD172", DME_BTLD));
		assertEquals("SUCCESS", answer.get("status").asText());
		assertEquals("T10D", answer.get("id").asText());
		assertTrue(new File("maps", "T10D-1700000000000-Stage 1_E85 -3-00002a7c_005.010.001-A1B2C3.bm3").isFile());
	}

	@Test
	public void downloadWithoutDataIsInvalid() throws Exception {
		Map<String, Object> request = new HashMap<>();
		request.put("type", "D");
		request.put("data", "");
		JsonNode answer = AgentTestSupport.call("flash", request);
		assertEquals("ERROR_BEFORE_START", answer.get("status").asText());
		assertEquals(MessageBundle.getMessage("flash.failed.invaliddata"), answer.get("msg").asText());
	}

	@Test
	public void downloadOfIncompleteDataAnswersError() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(bos)) {
			out.write(om.writeValueAsBytes(map("T10C", "MEVD172", DME_BTLD)));
		}
		Map<String, Object> request = new HashMap<>();
		request.put("type", "D");
		request.put("data", Base64.getEncoder().encodeToString(Arrays.copyOf(bos.toByteArray(), bos.size() / 2)));
		assertEquals("ERROR", AgentTestSupport.call("flash", request).get("status").asText());
	}

	@Test
	public void mapsListsTheSavedMaps() throws Exception {
		flash("D", map("T10L", "MEVD172", DME_BTLD));
		JsonNode maps = AgentTestSupport.call("maps", null);
		boolean found = false;
		for (JsonNode m : maps) {
			found |= "T10L".equals(m.get("id").asText()) && "A1B2C3".equals(m.get("romVersion").asText());
		}
		assertTrue(found);
	}

	@Test
	public void mapFindsTheSavedMapByIdAndDate() throws Exception {
		flash("D", map("T10M", "MEVD172", DME_BTLD));
		Map<String, Object> request = new HashMap<>();
		request.put("id", "t10m");
		request.put("uDate", 1700000000000L);
		JsonNode found = AgentTestSupport.call("map", request);
		assertEquals("T10M", found.get("id").asText());
		assertEquals("3", found.get("version").asText());
		request.put("uDate", 1700000000001L);
		assertTrue(AgentTestSupport.call("map", request).get("id").isNull());
	}

	@Test
	public void dmeFlashWritesBlocksThatReadBack() throws Exception {
		byte[] data = blockData(0x1800, 3);
		MapRecord mr = map("T10P", "MEVD172", DME_BTLD);
		mr.setFp(calibration(data));
		JsonNode answer = flash("P", mr);
		assertEquals(answer.toString(), "SUCCESS", answer.get("status").asText());
		JsonNode read = AgentTestSupport.call("readdme", null);
		byte[] dme = Base64.getDecoder().decode(read.get("data").asText());
		assertArrayEquals(data, Arrays.copyOf(dme, data.length));
	}

	@Test
	public void dmeFlashWritesTheSevenByteFingerprint() throws Exception {
		MapRecord mr = map("T10F", "MEVD172", DME_BTLD);
		mr.setFp(calibration(blockData(0x400, 6)));
		int from = AgentTestSupport.carLogLines();
		assertEquals("SUCCESS", flash("P", mr).get("status").asText());
		AgentTestSupport.carSaw(from, "F4->12 2E F1 5A " + new SimpleDateFormat("yy MM dd").format(new Date()) + " 0F");
	}

	@Test
	public void mg1FlashDecryptsItsPackageWithTheMapKey() throws Exception {
		MapRecord mr = map("T10G", "DME86", DME_BTLD);
		StandardPBEByteEncryptor encryptor = new StandardPBEByteEncryptor();
		encryptor.setPassword(FlashProgrammer.buildMapKey(mr, null));
		mr.setEfp(encryptor.encrypt(om.writeValueAsBytes(calibration(blockData(0x800, 5)))));
		JsonNode answer = flash("F", mr);
		assertEquals(answer.toString(), "SUCCESS", answer.get("status").asText());
	}

	@Test
	public void egsFlashWritesTheGearbox() throws Exception {
		MapRecord mr = map("T10E", "MEVD172", EGS_BTLD);
		EcuInfo gfp = new EcuInfo();
		gfp.setEcu((byte) 0x18);
		gfp.setCalibrationBlocks(Arrays.asList(block(0x200, blockData(0x400, 9))));
		mr.setGfp(gfp);
		JsonNode answer = flash("EGS_M", mr);
		assertEquals(answer.toString(), "SUCCESS", answer.get("status").asText());
		assertEquals(0x18, answer.get("ecu").asInt());
	}

	@Test
	public void relockFlashesWithoutSavingTheMap() throws Exception {
		MapRecord mr = map("T10R", "MEVD172", DME_BTLD);
		mr.setFp(calibration(blockData(0x400, 1)));
		JsonNode answer = flash("L", mr);
		assertEquals(answer.toString(), "SUCCESS", answer.get("status").asText());
		String[] saved = new File("maps").list((d, name) -> name.startsWith("T10R"));
		assertFalse(saved != null && saved.length > 0);
	}

	@Test
	public void flashWithIgnitionOffFailsBeforeStart() throws Exception {
		MapRecord mr = map("T10I", "MEVD172", DME_BTLD);
		mr.setFp(calibration(blockData(0x400, 2)));
		AgentTestSupport.ignition(false);
		try {
			assertEquals("ERROR_BEFORE_START", flash("P", mr).get("status").asText());
		} finally {
			AgentTestSupport.ignition(true);
		}
	}

	@Test
	public void flashRefusedByTheEcuAnswersError() throws Exception {
		MapRecord mr = map("T10X", "MEVD172", DME_BTLD);
		mr.setFp(new EcuBlockSet());
		mr.getFp().setCal(block(0x500000, blockData(0x400, 4)));
		JsonNode answer = flash("P", mr);
		assertEquals("ERROR", answer.get("status").asText());
		assertTrue(answer.get("msg").asText(), answer.get("msg").asText().startsWith("erase"));
	}
}
