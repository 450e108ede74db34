/*
 * Serves DiagService.findMap as a Files.walkFileTree visitor: each ".bm3" file whose name splits
 * into six dash-separated parts is parsed by DiagService.parseMapFile. The first one whose id
 * matches, ignoring case, and whose update date equals the given date, when one is given, is
 * stored in the shared MapHolder and ends the walk. When data is requested, the file bytes are
 * attached as Base64.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Base64;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

import com.garmerel.data.ArtifactMapData;
import com.garmerel.data.MapRecord;

/**
 * Searches the maps directory for a map file by id and optional date.
 */

class MapFileSearcher extends SimpleFileVisitor<Path> {

	@Override
	public FileVisitResult visitFile(Path path, BasicFileAttributes attr) throws IOException {
		return matchMapFile(path);
		}

	private String mapId;
	private Date date;
	private DiagService.MapHolder holder;
	private boolean withData;
	private DiagService handler;

	MapFileSearcher(DiagService handler, String mapId, Date date, DiagService.MapHolder holder, boolean withData) {
		this.handler = handler;
		this.mapId = mapId;
		this.date = date;
		this.holder = holder;
		this.withData = withData;
	}

	private FileVisitResult matchMapFile(Path path) throws IOException {

		String[] parts = StringUtils.split(path.toFile().getName(), "-");

		// Checking the part count first keeps parseMapFile from failing on names it cannot split;
		// "a-b.bm3" has two parts and is skipped.
		if (!path.toFile().getName().endsWith(".bm3") || parts.length != 6) {
			return FileVisitResult.CONTINUE;
		}

		MapRecord fileMap = DiagService.parseMapFile(path.toFile());

		if (StringUtils.equalsIgnoreCase(mapId, fileMap.getId()) && (date == null || fileMap.getuDate().equals(date))) {

			holder.foundMap = fileMap;

			if (withData) {
				fileMap.setData(new ArtifactMapData());
				fileMap.getData().setData(Base64.getEncoder().encodeToString(FileUtils.readFileToByteArray(path.toFile())));
			}

			return FileVisitResult.TERMINATE;
		}

		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attr) throws IOException {
		return FileVisitResult.CONTINUE;
	}

}
