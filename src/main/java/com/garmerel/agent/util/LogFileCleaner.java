/*
 * Prepares the log directory on each walk: CSV files whose base name has exactly two dashes count
 * as logs, and each one that no file name marks as uploaded gets an empty ".ready" marker beside
 * it. Other CSV files are deleted and non-CSV files are left alone. For each log the whole root is
 * walked again with DiagFileCollector, matching names containing both the base name and
 * ".uploaded".
 */
package com.garmerel.agent.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

final class LogFileCleaner extends SimpleFileVisitor<Path> {

	private Path root;

	LogFileCleaner(Path root) {
		this.root = root;
	}

	private FileVisitResult cleanupFile(Path path) throws IOException {

		if (path.toFile().getName().endsWith(".csv")) {

			// Log names have exactly two dashes, other csv files are deleted
			String name = path.toFile().getName();
			String uuid = StringUtils.substringBefore(name, ".csv");

			// Example: "V1-m7-abc.csv" has two dashes and is kept; "V1-m7-a-b.csv" is deleted.
			if (StringUtils.countMatches(uuid, "-") == 2) {

				// Has any record showing it's been uploaded
				List<File> matches = new ArrayList<>();

				Files.walkFileTree(root, new DiagFileCollector(new String[] { uuid, ".uploaded" }, matches));

				if (matches.size() == 0) {
					// Not marked yet as uploaded
					File readyFile = new File(path.toFile().getAbsolutePath() + ".ready");
					if (!readyFile.exists())
						FileUtils.writeByteArrayToFile(readyFile, new byte[0]);
				}

			} else {
				FileUtils.deleteQuietly(path.toFile());
			}

		}

		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile(Path path, BasicFileAttributes attr) throws IOException {
		return cleanupFile(path);
	}

}
