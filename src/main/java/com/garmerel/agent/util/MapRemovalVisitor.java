/*
 * Walks the maps tree and deletes each map file whose parsed id equals the given id, ignoring
 * case; all other files are left in place.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

import com.garmerel.data.MapRecord;

class MapRemovalVisitor extends SimpleFileVisitor<Path> {
	private String id;
	private DiagnosticsController owner;

	MapRemovalVisitor(DiagnosticsController owner, String id) {
		this.owner = owner;
		this.id = id;
	}

	private FileVisitResult removeIfMatching(Path file) {
		String mapName = file.toFile().getName();
		String[] splitFileName = StringUtils.split(mapName, "-");
		// Checks the suffix "bm3" without a dot, while maps() listing requires ".bm3"; both also
		// need six dash-separated parts.
		if (file.toFile().getName().endsWith("bm3") && splitFileName.length == 6) {
			MapRecord mapRecord = DiagService.parseMapFile(file.toFile());
			// A null id matches only a record whose id is also null.
			if (StringUtils.equalsIgnoreCase(id, mapRecord.getId())) {
				new StringBuilder("Removing existing map id ").append(mapRecord.getId());
				FileUtils.deleteQuietly(file.toFile());
			}
		} else {
			new StringBuilder("Ignoring map file ").append(file.toFile().getName());
		}
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
		return removeIfMatching(file);
	}

	@Override
	public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
		return FileVisitResult.CONTINUE;
	}

	private static FileVisitResult proceed() {
		return FileVisitResult.CONTINUE;
	}

}
