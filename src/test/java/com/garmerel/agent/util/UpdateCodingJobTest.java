package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.garmerel.agent.AgentTestSupport;
import com.garmerel.data.CodingData;
import com.garmerel.data.VehicleFlashState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UpdateCodingJobTest {

	@Before
	public void start() throws Exception {
		AgentTestSupport.startCar();
		AgentTestSupport.startAgent();
		VehicleFlashState vfs = new VehicleFlashState();
		vfs.setVin(AgentTestSupport.VIN);
		vfs.setDmeType("MEVD1726");
		vfs.setLastMapName("kept");
		CodingData stale = new CodingData();
		stale.setVin(AgentTestSupport.VIN);
		stale.getRecords().put("3000", "00");
		vfs.setCodingData(stale);
		CodingBackupFiles.write(vfs);
	}

	@After
	public void cleanUp() throws Exception {
		CodingBackupFiles.remove();
	}

	@Test
	public void readsTheDmeCodingAgainIntoTheBackup() throws Exception {
		JsonNode vfs = AgentTestSupport.call("updatecoding", null).get("vehicleData");
		JsonNode records = vfs.get("cd").get("records");
		assertEquals(2, records.size());
		assertEquals("A1A2A3A4A5A6", records.get("3000").asText());
		assertEquals("0011223344", records.get("3001").asText());
		assertEquals("kept", vfs.get("lmn").asText());
		assertEquals(vfs.get("cd"), CodingBackupFiles.read().get("cd"));
	}

	@Test
	public void withoutBackupTheUpdateAnswersError() throws Exception {
		CodingBackupFiles.remove();
		assertEquals("ERROR", AgentTestSupport.call("updatecoding", null).get("status").asText());
	}
}
