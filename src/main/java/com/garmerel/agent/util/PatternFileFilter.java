package com.garmerel.agent.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Filter files whose absolute path matches a regular expression pattern.
 *
 * @see "java.util.regex.Pattern"
 */
public class PatternFileFilter implements FileFilter {

	private Pattern pattern;

	private PatternFileFilter(final Pattern patt) {
		this.pattern = patt;
	}

	@Override
	public boolean accept(final File file) {
		final String fname = file.getAbsolutePath();
		return pattern.matcher(fname).matches();
	}
}
