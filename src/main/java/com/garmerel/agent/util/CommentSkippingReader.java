package com.garmerel.agent.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Line reader that skips blank lines and comment lines starting with '#'.
 */
public class CommentSkippingReader {

	private final BufferedReader reader;

	public CommentSkippingReader(Reader reader) {
		this.reader = new BufferedReader(reader);
	}

	public CommentSkippingReader(File file) throws IOException {
		this(new FileReader(file));
	}

	/**
	 * Returns the next line that is neither blank nor a comment, or null at the end.
	 */
	public String readLine() {
		try {
			String line;
			while ((line = this.reader.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.length() > 0 && !trimmed.startsWith("#")) {
					return line;
				}
			}
			return null;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void close() throws IOException {
		this.reader.close();
	}

}
