/*
 * Extracts a zip file's entries into a target directory, copying each file entry in 4096-byte
 * reads and creating directory entries as folders. Before anything is written, every entry's
 * canonical path must lie under the target directory.
 */
package com.garmerel.agent.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {
	
	private static final int BUFFER_SIZE = 4096;

	@SuppressWarnings("unused")
	private void unzipFile(final String zipFilePath, final String destDir) throws IOException {
		final File dir;
		// mkdir creates only the last folder, so the target's parent must already exist.
		if (!(dir = new File(destDir)).exists()) {
			dir.mkdir();
		}
		final ZipInputStream zipIn;
		ZipEntry entry = (zipIn = new ZipInputStream(new FileInputStream(zipFilePath))).getNextEntry();
		while (entry != null) {
			final String filePath = destDir + File.separator + entry.getName();
			// reject entries that would be written outside the target directory
			if (!new File(filePath).getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				zipIn.close();
				throw new IOException("Entry is outside of the target dir: " + entry.getName());
			}
			if (!entry.isDirectory()) {
				// The entry's parent folder must already exist, either created by an earlier
				// directory entry or present beforehand.
				writeEntry(zipIn, filePath);
			} else {
				new File(filePath).mkdir();
			}
			// closeEntry skips any unread data, and getNextEntry returns null after the last
			// entry, which ends the loop.
			zipIn.closeEntry();
			entry = zipIn.getNextEntry();
		}
		zipIn.close();
	}
	
	private static void writeEntry(final ZipInputStream zipIn, final String filePath) throws IOException {
		final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
		byte[] bytesIn = new byte[BUFFER_SIZE];
		int read = 0;
		// read returns -1 at the end of the current entry, not of the whole archive, so each call
		// copies exactly one entry.
		while ((read = zipIn.read(bytesIn)) != -1) {
			bos.write(bytesIn, 0, read);
		}
		bos.close();
	}

}
