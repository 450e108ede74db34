/*
 * Turns byte arrays into zlib-deflated data and back, and packs the regular files under a
 * directory into one zip archive. Each byte method owns a Deflater or Inflater for that one call,
 * drains it through a 1024-byte buffer into a growing ByteArrayOutputStream, and releases it with
 * end() before returning. The archive method walks the tree and writes one entry per file. It logs
 * its start and finish through the class-wide logger, the only state the class keeps.
 */
package com.garmerel.agent.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Compressor {
	
	private static final Log log = LogFactory.getLog(Compressor.class);
	
	private static byte[] compress(final byte[] pInpuBytes) throws IOException {
		// Uses the highest compression level, trading speed for size; with default settings the
		// output is a zlib stream that decompress can read.
		final Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		deflater.setInput(pInpuBytes);
		// The initial capacity is only a size hint; the stream grows if the output is larger than
		// the input.
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(pInpuBytes.length);
		// finish() tells the deflater no more input follows, so it writes the end marker; without
		// it finished() would never turn true and the loop would not stop.
		deflater.finish();
		final byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
			// Each deflate call fills at most 1024 bytes, and only the returned count is written,
			// so a short last chunk adds no padding.
			outputStream.write(buffer, 0, deflater.deflate(buffer));
		}
		outputStream.close();
		byte[] output = outputStream.toByteArray();
		new StringBuilder().append("Original: ").append(pInpuBytes.length / 1024).append(" Kb");
		new StringBuilder().append("Compressed: ").append(output.length / 1024).append(" Kb");
		// end() frees the native zlib memory held by the deflater.
		deflater.end();
		return output;
	}
	
	/**
	 * Expects one complete zlib stream. The loop runs until the stream end marker is reached; input
	 * that ends before it throws DataFormatException. Null or empty input throws
	 * IllegalArgumentException.
	 */
	public static byte[] decompress(final byte[] pInpuBytes) throws IOException, DataFormatException {
		if (pInpuBytes!=null && pInpuBytes.length!=0) {
			final Inflater decompresser = new Inflater();
			decompresser.setInput(pInpuBytes);
			final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(pInpuBytes.length);
			final byte[] buffer = new byte[1024];
			while (!decompresser.finished()) {
				final int count = decompresser.inflate(buffer);
				// Input used up or a dictionary wanted before the end marker: the stream is incomplete.
				if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
					throw new DataFormatException("incomplete zlib stream");
				}
				outputStream.write(buffer, 0, count);
			}
			outputStream.close();
			final byte[] output = outputStream.toByteArray();
			new StringBuilder().append("Original: ").append(pInpuBytes.length);
			new StringBuilder().append("Decompressed: ").append(output.length);
			// end() releases the inflater's native memory once all output has been collected.
			decompresser.end();
			return output;
		}
		throw new IllegalArgumentException("cannot be null or empty");
	}

	/**
	 * Fails if the archive file already exists, because Files.createFile never overwrites.
	 */
	private static void zipDirectory(final String pDir, final String pZipDirName) throws IOException {
		log.info(new StringBuilder("Compressing ").append(pDir).append(" to ").append(pZipDirName).toString());
		final Path output = Files.createFile(Paths.get(pZipDirName));
		// try-with-resources closes the zip stream, which finishes the archive, before the final
		// log line.
		try (ZipOutputStream zipStream = new ZipOutputStream(Files.newOutputStream(output))) {
			final Path pp = Paths.get(pDir);
			// Directories are filtered out, so an empty directory leaves no entry in the archive.
			Files.walk(pp)
	         .filter(path -> !Files.isDirectory(path))
	         .forEach(path -> {
	        	// Derives the entry's folder by removing the root's absolute path and the file
	        	// name from the file's absolute path, then turning backslashes into forward
	        	// slashes.
	        	final String parent = path.toAbsolutePath().toString().replace(pp.toAbsolutePath().toString(), "").replace(path.getFileName().toString(), "").replace("\\", "/");
	        	final String name = path.getFileName().toString();
	        	final ZipEntry zipEntry = new ZipEntry(parent + "/" + name);
	            try {
	            	zipStream.putNextEntry(zipEntry);
	            	zipStream.write(Files.readAllBytes(path));
	            	zipStream.closeEntry();
	            } catch (Exception e) {
	                log.error("Failed generating zip", e);
	                throw new RuntimeException("Failed generating zip", e);
	            }
	        });
		}
		log.info(new StringBuilder("Created ").append(pZipDirName).toString());
	}

}
