package com.garmerel.agent.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Archive over a jar file.
 */
public class JarFileArchive extends Archive {

	private final File file;

	private final JarFile jarFile;

	private final Map<EntryName, Entry> entries;

	public JarFileArchive(File file) throws IOException {
		this.file = file;
		this.jarFile = new JarFile(file);
		Map<EntryName, Entry> found = new LinkedHashMap<EntryName, Entry>();
		Enumeration<JarEntry> jarEntries = this.jarFile.entries();
		while (jarEntries.hasMoreElements()) {
			JarEntry jarEntry = jarEntries.nextElement();
			EntryName name = new EntryName(jarEntry.getName());
			found.put(name, new JarEntryRef(name, jarEntry));
		}
		this.entries = Collections.unmodifiableMap(found);
	}

	private JarFileArchive(File file, JarFile jarFile, Map<EntryName, Entry> entries) {
		this.file = file;
		this.jarFile = jarFile;
		this.entries = Collections.unmodifiableMap(entries);
	}

	@Override
	public URL getUrl() throws MalformedURLException {
		return this.file.toURI().toURL();
	}

	@Override
	public Manifest getManifest() throws IOException {
		return this.jarFile.getManifest();
	}

	/**
	 * Nested jars are copied out to the temp directory and opened from there.
	 */
	@Override
	public List<Archive> getNested(EntryFilter filter) throws IOException {
		List<Archive> nested = new ArrayList<Archive>();
		for (Entry entry : getEntries()) {
			if (!entry.isDirectory() && filter.accept(entry)) {
				JarEntry jarEntry = ((JarEntryRef) entry).getJarEntry();
				String name = jarEntry.getName();
				File target = new File(FileCopier.getTempDir(), name.substring(name.lastIndexOf('/') + 1));
				InputStream in = this.jarFile.getInputStream(jarEntry);
				try {
					FileCopier.copyToFile(in, target);
				} finally {
					in.close();
				}
				nested.add(new JarFileArchive(target));
			}
		}
		return Collections.unmodifiableList(nested);
	}

	@Override
	public Collection<Entry> getEntries() {
		return Collections.unmodifiableCollection(this.entries.values());
	}

	@Override
	public Archive rename(EntryRenamer mapper) throws IOException {
		Map<EntryName, Entry> renamed = new LinkedHashMap<EntryName, Entry>();
		for (Map.Entry<EntryName, Entry> entry : this.entries.entrySet()) {
			EntryName newName = mapper.rename(entry.getKey(), entry.getValue());
			if (newName != null) {
				renamed.put(newName, new JarEntryRef(newName,
						((JarEntryRef) entry.getValue()).getJarEntry()));
			}
		}
		return new JarFileArchive(this.file, this.jarFile, renamed);
	}

	static class JarEntryRef implements Archive.Entry {

		private final EntryName name;

		private final JarEntry jarEntry;

		JarEntryRef(EntryName name, JarEntry jarEntry) {
			this.name = name;
			this.jarEntry = jarEntry;
		}

		public final JarEntry getJarEntry() {
			return this.jarEntry;
		}

		public final boolean isDirectory() {
			return this.jarEntry.isDirectory();
		}

		public final EntryName getName() {
			return this.name;
		}

	}

}
