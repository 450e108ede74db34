/*
 * Throws away every byte written to it and keeps only a running total of how many bytes were
 * written.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is used for output stream counting.
 */
public final class CountingOutputStream extends OutputStream {
	private long count = 0L;

	public CountingOutputStream() {
	}

	public final void write(int b) throws IOException {
		++this.count;
	}

	/**
	 * Adds length as given, without checking offset or the array bounds.
	 */
	public final void write(byte[] bytes, int offset, int length) throws IOException {
		this.count += length;
	}

	public final void write(byte[] bytes) throws IOException {
		this.count += bytes.length;
	}

	private long getCount() {
		return this.count;
	}
}
