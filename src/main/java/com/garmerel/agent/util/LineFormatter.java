/*
 * Formats each log record as a single line: the source class name and ": " when it is known, then
 * the message, then the line separator.
 */
package com.garmerel.agent.util;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public final class LineFormatter extends Formatter {
	/**
	 * Read once when the class loads, so every record ends the way the host platform ends lines.
	 */
	private static final String LINE_TERMINATOR = java.lang.System.getProperty("line.separator");

	private static LineFormatter instance;

	static {
		new LineFormatter();
	}

	@Override
	public final String format(final LogRecord logRecord) {
		final StringBuilder sb = new StringBuilder();
		String className;
		if ((className = logRecord.getSourceClassName()) != null) {
			sb.append(className).append(": ");
		}
		sb.append(logRecord.getMessage()).append(LINE_TERMINATOR);
		return sb.toString();
	}
}
