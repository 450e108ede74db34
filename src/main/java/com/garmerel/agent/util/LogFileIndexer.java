package com.garmerel.agent.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

import com.garmerel.data.Datalog;

class LogFileIndexer extends SimpleFileVisitor<Path> {

@Override
	public FileVisitResult visitFile(Path path, BasicFileAttributes attr) throws IOException {
		return indexFile(path);
		}

private DiagService handler;
private TreeMap index;

LogFileIndexer(DiagService handler, TreeMap index) {
	this.handler = handler;
	this.index = index;
}

/**
 * Only .ready and .uploaded markers are indexed. The log file is found from the marker name.
 */
private FileVisitResult indexFile(Path path) throws IOException {

	if (path.toFile().getName().endsWith(".ready") || path.toFile().getName().endsWith(".uploaded")) {

		String logName = path.toFile().getName().replace(".ready", "").replace(".uploaded", "");

		File logFile = new File(path.toFile().getParent(), logName);

		if (logFile.exists()) {

			// Calculate duration by lines count
			BufferedReader reader = new BufferedReader(new FileReader(logFile));

			int lines = 0;

			while (reader.readLine() != null)
				lines++;

			reader.close();

			// First line is headers
			long duration = (lines - 1) / 20;

			// Duration counts 20 rows per unit after the header, e.g. 1201 lines gives 60. Integer
			// division makes a header-only or empty file 0.
			Datalog log = new Datalog();
			// The id is the file name in the log directory, and the entry is keyed by modification time, so equal
			// times overwrite each other.
			log.setId(logFile.getName());
			log.setDuration(duration);

			// For sorting
			index.put(logFile.lastModified(), log);

		}

	}

	return FileVisitResult.CONTINUE;
	}

}
