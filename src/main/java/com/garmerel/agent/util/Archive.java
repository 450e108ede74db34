package com.garmerel.agent.util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.jar.Manifest;

/**
 * An archive
 * 
 */
public abstract class Archive {
	/**
	 * Create a URL from the given root.
	 * 
	 * @return a URL instance
	 * @throws java.net.MalformedURLException
	 *             if the root isn't a valid URL
	 */
	public abstract URL getUrl() throws MalformedURLException;

	/**
	 * Returns the main class for the archive.
	 * 
	 * @return the main class
	 * @throws Exception
	 *             if no main class can be found
	 */
	public String getMainClass() throws Exception {
		// Reads "Start-Class", not the standard "Main-Class". Throws IllegalStateException both
		// when there is no manifest and when the entry is absent.
		String mainClass = null;
		Manifest manifest = getManifest();
		if (manifest != null) {
			mainClass = manifest.getMainAttributes().getValue("Start-Class");
		}
		if (mainClass == null) {
			throw new IllegalStateException(
					"No 'Start-Class' manifest entry specified in " + this);
		}
		return mainClass;
	}

	/**
	 * Must not throw, since the getMainClass error message uses it. If getUrl fails, this falls
	 * back to "archive" instead of propagating.
	 */
	public String toString() {
		try {
			return getUrl().toString();
		} catch (Exception ex) {
			return "archive";
		}
	}

	/**
	 * Returns the manifest for the archive.
	 * 
	 * @return the manifest or null if no manifest could be found
	 * @throws java.io.IOException
	 *             if the manifest cannot be read
	 */
	public abstract Manifest getManifest() throws IOException;

	/**
	 * Returns any nested archives required for the archive.
	 * 
	 * @return nested archives
	 * @throws java.io.IOException
	 *             if right details to construct a nested archive has not been
	 *             provided
	 */
	public abstract List<Archive> getNested(EntryFilter filter)
			throws IOException;

	/**
	 * Obtain all entries
	 * 
	 * @return all contents
	 */
	public abstract Collection<Entry> getEntries();

	/**
	 * Renaming an entry
	 * 
	 * @param mapper
	 *            the renamer
	 * @return the new archive
	 * @throws IOException
	 */
	public abstract Archive rename(EntryRenamer mapper) throws IOException;

	/**
	 * An entry in an archive.
	 */
	public interface Entry {
		/**
		 * The contained object is a directory
		 * 
		 * @return true to denote a directory
		 */
		boolean isDirectory();

		/**
		 * The relative path from root
		 * 
		 * @return the path
		 */
		EntryName getName();
	}

	/**
	 * Renames entries
	 * 
	 * @see EntryFilter
	 * @see Entry
	 */
	public interface EntryRenamer {
		/**
		 * Renames entries
		 * 
		 * @param key
		 *            the original name
		 * @param value
		 *            the entry
		 * @return the new name
		 */
		EntryName rename(EntryName key, Entry value);
	}

	/**
	 * Filter to limit entries that are contained in an archive.
	 */
	public interface EntryFilter {
		/**
		 * Apply the filter to the given entry.
		 * 
		 * @param entry
		 *            the entry to filter
		 * @return true if the entry is included in the archive
		 */
		boolean accept(Entry entry);
	}
}
