package com.garmerel.agent.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garmerel.agent.AgentTestSupport;
import com.garmerel.data.VehicleFlashState;

import java.io.File;

/**
 * The test car's coding backup as the agent keeps it (backup/VIN.json under the working dir), so
 * tests start without one left by earlier runs and remove what they wrote.
 */
final class CodingBackupFiles {
	static final File FILE = new File("backup", AgentTestSupport.VIN + ".json");
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private CodingBackupFiles() {
	}

	/** Removes the backup (and its folder when left empty) once the agent's sync (which rewrites a backup that needs sync) is done with it. */
	static void remove() throws Exception {
		for (int i = 0; i < 50 && FILE.exists() && read().path("ns").asBoolean(true); i++) {
			Thread.sleep(100);
		}
		FILE.delete();
		FILE.getParentFile().delete();
	}

	/** Writes the flash state as the backup, marked synced so that the agent's sync leaves it alone. */
	static void write(VehicleFlashState vfs) throws Exception {
		remove();
		vfs.setNeedsSync(false);
		FILE.getParentFile().mkdirs();
		MAPPER.writeValue(FILE, vfs);
	}

	static JsonNode read() throws Exception {
		return MAPPER.readTree(FILE);
	}
}
