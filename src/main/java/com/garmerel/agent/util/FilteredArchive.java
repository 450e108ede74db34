/*
 * Wraps another archive and narrows what it shows with a filter, passing URL, main class and
 * manifest through from the delegate unchanged. getEntries filters again on each call, getNested
 * passes a filter that needs both this filter and the caller's, and rename hands the delegate a
 * renamer that maps rejected entries to null, which DirectoryArchive.rename drops.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;

/**
 * 
 * An archive wrapper filtering an existing archive by applying a filter to
 * included entries.
 * 
 * 
 */
public class FilteredArchive extends Archive {

	private final Archive delegate;

	private final EntryFilter filter;

	/**
	 * Create a new {@link FilteredArchive}.
	 * 
	 * @param delegate
	 *            the source {@link Archive}
	 * @param filter
	 *            the filter to apply to entries
	 */
	public FilteredArchive(Archive delegate, EntryFilter filter) {
		this.delegate = delegate;
		this.filter = filter;
	}

	@Override
	public final URL getUrl() throws MalformedURLException {
		return this.delegate.getUrl();
	}

	@Override
	public final String getMainClass() throws Exception {
		return this.delegate.getMainClass();
	}

	@Override
	public final Manifest getManifest() throws IOException {
		return this.delegate.getManifest();
	}

	@Override
	public final Collection<Entry> getEntries() {
		List<Entry> filtered = new ArrayList<Entry>();
		for (Entry entry : this.delegate.getEntries()) {
			if (this.filter.accept(entry)) {
				filtered.add(entry);
			}
		}
		return Collections.unmodifiableList(filtered);
	}

	@Override
	public final List<Archive> getNested(final EntryFilter other) throws IOException {
		// Own filter runs first and short-circuits, so the caller's filter only sees entries this
		// archive shows.
		return this.delegate.getNested(new EntryFilter() {

			public boolean accept(Entry entry) {
				return (FilteredArchive.this.filter.accept(entry) && other
						.accept(entry));
			}
		});
	}

	@Override
	public final Archive rename(final EntryRenamer other) throws IOException {
		// The result is whatever the delegate's rename returns, not a FilteredArchive; the
		// narrowing survives only through the null names given to rejected entries.
		return this.delegate.rename(new EntryRenamer() {
			public EntryName rename(EntryName key, Entry ref) {
				if (FilteredArchive.this.filter.accept(ref)) {
					return other.rename(key, ref);
				}
				return null;
			}
		});
	}

}
