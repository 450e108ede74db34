package com.garmerel.agent.util;

import java.io.File;
import java.io.FileFilter;

public final class SingletonDirectoryFilter implements FileFilter {
	private static SingletonDirectoryFilter instance;

	// An instance is created here but never stored in the field.
	static {
		new SingletonDirectoryFilter();
	}

	public final boolean accept(File file) {
		// Accepts directories only, the same test as DirectoryFilter.
		return file.isDirectory();
	}
}
