package com.garmerel.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * PrintWriter that collects its output in a string
 */
public class StringBuilderWriter extends PrintWriter
{
	public StringBuilderWriter()
	{
		super(new StringWriter());
	}

	private StringBuilderWriter(int size)
	{
		super(new StringWriter(size));
	}

	public String toString()
	{
		// Flushes first so that text still buffered in the PrintWriter is included.
		super.flush();
		return ((StringWriter)out).toString();
	}
}
