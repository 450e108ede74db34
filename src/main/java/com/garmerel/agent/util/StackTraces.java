/*
 * Renders a throwable's printed stack trace, causes included, into a string through a StringWriter
 * instead of standard error.
 */
package com.garmerel.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraces {
	
	public static String getStackTraceString(final Throwable ex) {
		final StringWriter exCauseStringWriter = new StringWriter();
		ex.printStackTrace(new PrintWriter(exCauseStringWriter, true));
		return exCauseStringWriter.getBuffer().toString();
	}

}
