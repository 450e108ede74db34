/*
 * Accepts files whose name ends in ".jar", case-sensitively, so "LIB.JAR" is rejected.
 */
package com.garmerel.agent.util;

import java.io.File;
import java.io.FileFilter;

public final class JarFileFilter implements FileFilter {
	public static final JarFileFilter INSTANCE = new JarFileFilter();

	public final boolean accept(final File file) {
		return file.getName().endsWith(".jar");
	}
}
