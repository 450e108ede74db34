/*
 * Presents a directory tree as an Archive whose entries are keyed by their path relative to the
 * root. The public constructors walk the tree once and freeze the map. rename builds a new
 * instance through the private constructor with a renamed map and filtered set to true, which
 * makes getUrl attach a handler that refuses paths missing from that map. The manifest is read
 * lazily from the META-INF/MANIFEST.MF entry and cached, and getNested turns accepted directory
 * entries into DirectoryArchive and other file entries into JarFileArchive.
 */
package com.garmerel.agent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;

/**
 * 
 * Directory based archive.
 * 
 * 
 */
public class DirectoryArchive extends Archive {

	private static final Set<String> SKIP_NAMES = new HashSet<String>(Arrays.asList(".",
			".."));

	private static final EntryName MANIFEST_PATH = new EntryName("META-INF/MANIFEST.MF");

	private final File root;

	/**
	 * Insertion order follows the directory walk and is kept by getEntries; after construction the
	 * field holds an unmodifiable view.
	 */
	private Map<EntryName, Entry> entries = new LinkedHashMap<EntryName, Entry>();

	private Manifest manifest;

	/**
	 * Set only by the private constructor that rename uses, and read by getUrl to choose the URL
	 * handler.
	 */
	private boolean filtered = false;

	/**
	 * Create a new {@link DirectoryArchive} instance.
	 * 
	 * @param root
	 *            the root directory
	 */
	public DirectoryArchive(File root) {
		this(root, true);
	}

	/**
	 * Create a new {@link DirectoryArchive} instance.
	 * 
	 * @param root
	 *            the root folder
	 * @param recursive
	 *            if we recurse subdirs
	 */
	public DirectoryArchive(File root, boolean recursive) {
		if (!root.exists() || !root.isDirectory()) {
			throw new IllegalArgumentException("Invalid source folder " + root);
		}
		this.root = root;
		addFiles(root, recursive);
		// Wrapping must come after addFiles, which writes into the mutable map.
		this.entries = Collections.unmodifiableMap(this.entries);
	}

	/**
	 * Keeps the original root, so file paths and URLs still resolve against the real directory
	 * while the names come from the renamer.
	 */
	private DirectoryArchive(File root, Map<EntryName, Entry> entries) {
		this.root = root;
		this.filtered = true;
		this.entries = Collections.unmodifiableMap(entries);
	}

	private void addFiles(File file, boolean recursive) {
		if (!file.equals(this.root)) {
			// The relative name is the file's URI path minus the root's URI path: root /data/app/
			// and file /data/app/lib/a.jar give "lib/a.jar". Directory URIs end in "/", so
			// directories become names like "lib/".
			String relativeName = file.toURI().getPath()
					.substring(this.root.toURI().getPath().length());
			FileEntry entry = new FileEntry(new EntryName(relativeName), file);
			this.entries.put(entry.getName(), entry);
		}
		if (file.isDirectory()) {
			File[] listFiles = file.listFiles();
			if (listFiles == null) {
				return;
			}
			for (File candidate : listFiles) {
				if (SKIP_NAMES.contains(candidate.getName())) {
					continue;
				}
				// When not recursive, only the root's direct children are added, plus the contents
				// of any directory named META-INF; a root holding META-INF/MANIFEST.MF and
				// lib/a.jar gives META-INF/, META-INF/MANIFEST.MF and lib/ but not lib/a.jar.
				if (file.equals(this.root) || recursive
						|| file.getName().equals("META-INF")) {
					addFiles(candidate, recursive);
				}
			}
		}
	}

	@Override
	public final URL getUrl() throws MalformedURLException {
		// Filtered entries require a custom handler
		ArchiveUrlHandler handler = this.filtered ? new ArchiveUrlHandler() : null;
		// A null handler leaves the default file handling in place; the filtered case routes
		// opening through ArchiveUrlHandler.
		return new URL("file", "", -1, this.root.toURI().toURL().getPath(),
				handler);
	}

	@Override
	public final Manifest getManifest() throws IOException {
		// When no manifest entry exists the field stays null, so every call checks again and
		// returns null. The cast holds because every entry this class stores is a FileEntry.
		if (this.manifest == null && this.entries.containsKey(MANIFEST_PATH)) {
			FileEntry entry = (FileEntry) this.entries.get(MANIFEST_PATH);
			FileInputStream inputStream = new FileInputStream(entry.getFile());
			try {
				this.manifest = new Manifest(inputStream);
			} finally {
				inputStream.close();
			}
		}
		return this.manifest;
	}

	@Override
	public final List<Archive> getNested(EntryFilter filter) throws IOException {
		List<Archive> nested = new ArrayList<Archive>();
		for (Entry entry : getEntries()) {
			if (filter.accept(entry)) {
				File file = ((FileEntry) entry).getFile();
				nested.add(file.isDirectory() ? new DirectoryArchive(file) : new JarFileArchive(
						file));
			}
		}
		// The filter sees every entry, directories included; an entry it accepts that is neither a
		// directory nor a readable jar depends on JarFileArchive for how it fails.
		return Collections.unmodifiableList(nested);
	}

	@Override
	public final Collection<Entry> getEntries() {
		return Collections.unmodifiableCollection(this.entries.values());
	}

	private static Archive toArchive(Entry root) throws IOException {
		File file = ((FileEntry) root).getFile();
		if (file.isDirectory()) {
			return new DirectoryArchive(file);
		}
		return new JarFileArchive(file);
	}

	@Override
	public final Archive rename(EntryRenamer mapper) throws IOException {
		Map<EntryName, Entry> renamed = new LinkedHashMap<EntryName, Entry>();
		for (Map.Entry<EntryName, Entry> entry : this.entries.entrySet()) {
			EntryName newName = mapper.rename(entry.getKey(), entry.getValue());
			if (newName != null) {
				renamed.put(newName, new FileEntry(newName,
						((FileEntry) entry.getValue()).getFile()));
			}
		}
		return new DirectoryArchive(this.root, renamed);
	}

	class FileEntry implements Archive.Entry {

		private final EntryName name;

		private final File file;

		FileEntry(EntryName name, File file) {
			this.name = name;
			this.file = file;
		}

		public final File getFile() {
			return this.file;
		}

		public final boolean isDirectory() {
			// Asks the file system at each call, so the answer can change if the file changes
			// after indexing.
			return this.file.isDirectory();
		}

		public final EntryName getName() {
			return this.name;
		}

	}

	class ArchiveUrlHandler extends URLStreamHandler {
		@Override
		protected URLConnection openConnection(URL url) throws IOException {
			// Strips the root's URI path the same way addFiles does, so /data/app/lib/a.jar is
			// looked up as "lib/a.jar". A known path is reopened through a fresh URL built from
			// the string, which carries the default handler; an unknown one gets a connection that
			// fails.
			String path = url.getPath().substring(
					DirectoryArchive.this.root.toURI().getPath().length());
			if (DirectoryArchive.this.entries.containsKey(new EntryName(path))) {
				return new URL(url.toString()).openConnection();
			}
			return new MissingFileConnection(url, path);
		}
	}

	static class MissingFileConnection extends URLConnection {

		private final String path;

		MissingFileConnection(URL url, String path) {
			super(url);
			this.path = path;
		}

		@Override
		public void connect() throws IOException {
			// Reports the relative path, so opening an entry dropped by rename fails as if the
			// file did not exist.
			throw new FileNotFoundException(this.path);
		}

	}

}
