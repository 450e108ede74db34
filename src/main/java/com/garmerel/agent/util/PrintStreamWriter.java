/*
 * Adapts a PrintStream to the Writer API so stream-based output can be used where a Writer is
 * required; each write prints the characters straight to the stream.
 */
package com.garmerel.agent.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;

/**
 * Writer that delegates to print stream
 */
public class PrintStreamWriter extends Writer
{
	private PrintStream stream;

	public PrintStreamWriter(PrintStream stream)
	{
		this.stream = stream;
	}

	private PrintStreamWriter(OutputStream stream)
	{
		this.stream = new PrintStream(stream);
	}

	public void write(char[] cbuf, int off, int len)
	{
		stream.print(new String(cbuf, off, len));
	}

	public void write(char[] cbuf)
	{
		stream.print(cbuf);
	}

	public void write(String str)
	{
		stream.print(str);
	}

	public void flush()
	{
		stream.flush();
	}

	/**
	 * Closing the writer also closes the wrapped stream.
	 */
	public void close()
	{
		stream.close();
	}
}
