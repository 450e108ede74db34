/*
 * Recursive directory helpers built on copyChildren, which copies files through
 * FileCopier.copyFile and recurses into subdirectories. Every copy entry point except copyContents
 * first calls checkCopyPaths, which rejects a source and destination that are the same or nested.
 * The entry points differ in how they treat the destination: empty it first, refuse existing
 * entries, or replace them. Failures are thrown as RuntimeException, and whatever was copied
 * before the failure stays in place.
 */
package com.garmerel.agent.util;

import java.io.File;
import java.io.IOException;

/**
 * Copies a directory to a specified directory.
 */
public final class DirectoryCopier {
	/**
	 * Source must be an existing directory. A missing destination is created, but its parent must
	 * already exist. An existing destination is emptied first, so the copy that follows never
	 * meets an existing entry.
	 */
	private static void copyDirectory(File source, File destination) {
		checkCopyPaths(source, destination);
		if (!source.exists()) {
			throw new RuntimeException("Source directory does not exist: " + source);
		} else if (!source.isDirectory()) {
			throw new RuntimeException("Source is not a directory: " + source);
		} else {
			if (!destination.exists()) {
				if (!destination.getAbsoluteFile().getParentFile().exists()) {
					throw new RuntimeException("Parent directory of destination does not exist: " + source);
				}

				if (!destination.mkdir()) {
					throw new RuntimeException("Destination directory could not be created");
				}
			} else {
				// Removes the contents of the destination but keeps the destination directory
				// itself.
				deleteDirectory(destination);
			}

			copyChildren(source, destination, null, false);
		}
	}

	/**
	 * Works depth-first: each subdirectory is emptied by the recursive call before it is deleted,
	 * because File.delete fails on a non-empty directory. The first entry that cannot be deleted
	 * stops the walk.
	 */
	private static void deleteDirectory(File directory) {
		if (!directory.isDirectory()) {
			throw new RuntimeException("File is not a diectory: " + directory);
		} else {
			String[] names;
			// File.list returns null for an unreadable directory, and reading .length on it then
			// throws NullPointerException.
			int count = (names = directory.list()).length;

			for (int i = 0; i < count; ++i) {
				String childName = names[i];
				File child;
				if ((child = new File(directory, childName)).isDirectory()) {
					deleteDirectory(child);
				}

				if (!child.delete()) {
					throw new RuntimeException("File or directory could not be deleted: " + child);
				}
			}
		}
	}

	/**
	 * With overwrite set, existing files are replaced and existing subdirectories are reused.
	 * Entries that exist only in the destination are left alone.
	 */
	private static void overwriteDirectory(File source, File destination) {
		checkCopyPaths(source, destination);
		copyChildren(source, destination, null, true);
	}

	/**
	 * Throws at the first child name that exists in both trees. Children copied before that point
	 * remain.
	 */
	private static void mergeDirectory(File source, File destination) {
		checkCopyPaths(source, destination);
		copyChildren(source, destination, null, false);
	}

	/**
	 * excluded is compared by exact name with the direct children of source only. Entries with
	 * that name deeper down are still copied, because the recursive call passes null.
	 */
	private static void copyDirectoryExcept(File source, File destination, String excluded) {
		checkCopyPaths(source, destination);
		copyChildren(source, destination, excluded, false);
	}

	private static void copyChildren(File source, File destination, String excluded, boolean overwrite) {
		String[] names;
		int count = (names = source.list()).length;

		for (int i = 0; i < count; ++i) {
			String childName = names[i];
			if (excluded == null || !childName.equals(excluded)) {
				File sourceChild = new File(source, childName);
				File destinationChild = new File(destination, childName);
				if (!overwrite && destinationChild.exists()) {
					throw new RuntimeException("Destination does already exist: " + destinationChild);
				}

				if (!sourceChild.isDirectory()) {
					FileCopier.copyFile(sourceChild, destinationChild);
				} else {
					// If overwrite is set and the directory already exists, mkdir is skipped.
					// Otherwise mkdir must succeed. Without overwrite, an existing entry has
					// already thrown above.
					if ((!overwrite || !destinationChild.isDirectory()) && !destinationChild.mkdir()) {
						throw new RuntimeException("Subdirectory could not be created: " + destinationChild);
					}

					copyChildren(sourceChild, destinationChild, null, overwrite);
				}
			}
		}

	}

	/**
	 * Runs no path check. Creates the destination with a single mkdir if it is missing. Where the
	 * source has a directory and the destination has a file of the same name, that file is deleted
	 * first. Existing files are passed to FileCopier.copyFile, and nothing is removed from the
	 * destination.
	 */
	private static void copyContents(File source, File destination) {
		if (destination.exists() || destination.mkdir()) {
			File target;
			if (!source.canRead()) {
				throw new RuntimeException("source directory could not be read: " + source);
			} else {
				File[] files;
				int count = (files = source.listFiles()).length;

				for (int i = 0; i < count; ++i) {
					File file = files[i];
					target = new File(destination, file.getName());
					if (file.isDirectory()) {
						if (target.isFile()) {
							target.delete();
						}

						if (!target.isDirectory() && !target.mkdir()) {
							throw new RuntimeException("Subdirectory could not be created: " + target);
						}

						copyContents(file, target);
					} else {
						FileCopier.copyFile(file, target);
					}
				}
			}
		} else {
			throw new RuntimeException("destination directory could not be created: " + destination);
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator stops sibling names
	 * that share a prefix from looking nested: "/a/b/" is not a prefix of "/a/bc/".
	 */
	private static void checkCopyPaths(File source, File destination) {
		String sourcePath;
		String destinationPath;
		try {
			sourcePath = source.getCanonicalPath() + File.separatorChar;
			destinationPath = destination.getCanonicalPath() + File.separatorChar;
		} catch (IOException e) {
			throw new RuntimeException("Illegal arguments; source: " + source + " destination: " + destination, e);
		}

		if (sourcePath.equals(destinationPath)) {
			throw new RuntimeException("source " + source + " is same as destination " + destination);
		} else if (sourcePath.startsWith(destinationPath)) {
			throw new RuntimeException("source " + source + " is a subdirectory of destination " + destination);
		} else if (destinationPath.startsWith(sourcePath)) {
			throw new RuntimeException("destination " + destination + " is a subdirectory of source " + source);
		}
	}
}
