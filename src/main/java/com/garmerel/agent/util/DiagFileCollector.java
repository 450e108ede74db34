/*
 * Walks a directory tree and adds each visited file whose name contains every given pattern,
 * ignoring case, to a list the caller owns and reads after Files.walkFileTree returns. With an
 * empty pattern array every file matches.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

import org.apache.commons.lang.StringUtils;

final class DiagFileCollector extends SimpleFileVisitor<Path> {

	private String[] patterns;
	private List matches;

	DiagFileCollector(String[] patterns, List matches) {
		this.patterns = patterns;
		this.matches = matches;
	}

	private FileVisitResult matchesAllPatterns(Path path) throws IOException {

		boolean match = true;

		for (String pattern : patterns) {
			// Example: patterns {"abc", ".uploaded"} match "x-abc.csv.uploaded" but not
			// "x-abc.csv".
			match &= StringUtils.containsIgnoreCase(path.toFile().getName(), pattern);
		}

		if (match)
			matches.add(path.toFile());

		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile(Path path, BasicFileAttributes attr) throws IOException {
		return matchesAllPatterns(path);
	}

}
