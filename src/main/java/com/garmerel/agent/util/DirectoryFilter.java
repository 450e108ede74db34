package com.garmerel.agent.util;

import java.io.File;
import java.io.FileFilter;

/**
 * This class represents a singleton directory filter.
 */
public final class DirectoryFilter implements FileFilter {
	public static final DirectoryFilter INSTANCE = new DirectoryFilter();

	public final boolean accept(File file) {
		// Accepts directories only; a path that does not exist gives false.
		return file.isDirectory();
	}
}
