/*
 * Provides stream and file copying helpers built on one buffered loop, copyLimited, which every
 * copy, read and resource method reaches either directly or through copy. The public entry points
 * copyToFile and copyFile close the file streams they open and wrap IOException in
 * RuntimeException. The stream handed to copyToFile is left open. The resource helpers look up
 * classpath resources relative to a class and either read them into memory or write them to files.
 * getTempDir finds the temporary directory once and caches it in a static field.
 */
package com.garmerel.agent.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileCopier {
    
	/**
	 * A negative limit selects the unbounded branch of copyLimited.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
        copyLimited(in, out, -1L);
    }

    /**
     * Copies in 8 KiB chunks, and a non-negative limit caps the bytes written. Streams that are
     * already buffered are reused rather than wrapped again. Only the output is flushed, never
     * closed, so callers own both streams.
     */
    private static void copyLimited(InputStream in, OutputStream out, long limit) throws IOException {
        byte[] buffer = new byte[8192];

        int readed = 0;

        BufferedInputStream bin = (in instanceof BufferedInputStream) ? (BufferedInputStream) in : new BufferedInputStream(in);
        BufferedOutputStream bout = (out instanceof BufferedOutputStream) ? (BufferedOutputStream) out : new BufferedOutputStream(out);

        try {
            if(limit >= 0) {
                long toread = limit;
                while ((readed = bin.read(buffer)) >= 0) {
                    // With limit 10000, the first read of 8192 is written in full and toread drops
                    // to 1808. The next read exceeds 1808, so only 1808 bytes are written. A limit
                    // of 0 writes nothing and returns after the first non-empty read.
                    if(readed > toread) {
                        bout.write(buffer, 0, (int)toread);
                        return;
                    } else {
                        bout.write(buffer, 0, readed);
                        toread -= readed;
                    }
                }
            } else {
                while ((readed = bin.read(buffer)) >= 0) {
                    bout.write(buffer, 0, readed);
                }
            }
        } finally {
            // Flushing in finally pushes buffered bytes out even when a write fails, since the
            // BufferedOutputStream wrapper itself is never closed.
            bout.flush();
        }
    }

	/**
	 * The input is read to its end but not closed here. An existing file is truncated.
	 */
	public static void copyToFile(InputStream in, File file) {
        try {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                copy(in, out);
            } finally {
                if(out != null) out.close();
            }
        } catch(IOException ex) {
            throw new RuntimeException("Stream could not be copied to " + file, ex);

        }
    }
	
	public static void copyFile(File in, File out) {
        try {
            FileInputStream fin = null;
            FileOutputStream fout = null;
            try {
                fin = new FileInputStream(in);
                fout = new FileOutputStream(out);
                copy(fin, fout);
            } finally {
                // Either stream may still be null if its constructor threw, hence the checks.
                if(fin != null) fin.close();
                if(fout != null) fout.close();
            }
        } catch(IOException ex) {
            throw new RuntimeException("File could not be copied from " + in + " to " + out, ex);
        }
    }

	@SuppressWarnings("unused")
	private static void copyFileChannel(File in, File out) {
        try {
            FileInputStream fin = new FileInputStream(in);
            FileChannel inChannel = fin.getChannel();
            FileOutputStream fout = new FileOutputStream(out);
            FileChannel outChannel = fout.getChannel();
            // transferFrom writes starting at position 0 of the output. A short transfer is
            // reported only after all four handles are closed.
            long size = inChannel.size();
            long transfered = outChannel.transferFrom(inChannel, 0, size);
            inChannel.close();
            outChannel.close();
            fin.close();
            fout.close();
            if(transfered != size) throw new IOException("Could not transfer all bytes");
        } catch(IOException ex) {
            throw new RuntimeException("File could not be copied from " + in + " to " + out, ex);
        }
    }
	
	private static String readFileText(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        String read = readText(in);
        in.close();
        return read;
    }

	@SuppressWarnings("unused")
    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // ByteArrayOutputStream.toString decodes with the platform default charset.
        return out.toString();
    }


    /**
     * getResourceAsStream resolves a name without a leading slash relative to the caller's
     * package. The same string becomes the temp file prefix.
     */
    private static File extractResourceTemp(Object caller, String relativeResource) throws IOException {
        InputStream in = caller.getClass().getResourceAsStream(relativeResource);
        File result = writeTempFile(in, relativeResource);
        in.close();
        return result;
    }

    private static File extractClassResourceTemp(Class cls, String relativeResource) throws IOException {
        InputStream in = cls.getResourceAsStream(relativeResource);
        File result = writeTempFile(in, relativeResource);
        in.close();
        return result;
    }

	private static void copyResourceTo(Object caller, String relativeResource, File destination) {
        InputStream in = caller.getClass().getResourceAsStream(relativeResource);
        copyToFile(in, destination);
    }

	@SuppressWarnings("unused")
    private static void copyClassResourceTo(Class cls, String relativeResource, File destination) {
        InputStream in = cls.getResourceAsStream(relativeResource);
        copyToFile(in, destination);
    }
	
	private static File writeTempFile(InputStream in, String name) throws IOException {
        // createTempFile rejects prefixes shorter than three characters with
        // IllegalArgumentException. The ".txt" suffix is fixed whatever the content.
        File result = File.createTempFile(name, ".txt");
        copyToFile(in, result);
        return result;
    }

	@SuppressWarnings("unused")
    private static File writeTempFileDefault(InputStream in) throws IOException {
        return writeTempFile(in, "test");
    }

	private static byte[] readResourceBytes(Object caller, String relativeResource) throws IOException {
		InputStream in = caller.getClass().getResourceAsStream(relativeResource);
		byte[] data = readBytes(in);
        in.close();
        return data;
    }
	
	@SuppressWarnings("unused")
    private static String readClassResourceText(Class cls, String relativeResource) throws IOException {
        InputStream in = cls.getResourceAsStream(relativeResource);
        if(in==null) throw new IOException("ressource " + relativeResource + " not found");
        String text = readText(in);
        in.close();
        return text;
    }
	
	private static String readResourceText(Object caller, String relativeResource) throws IOException {
        InputStream in = caller.getClass().getResourceAsStream(relativeResource);
        if(in==null) throw new IOException("ressource " + relativeResource + " not found");
        String text = readText(in);
        in.close();
        return text;
    }

	@SuppressWarnings("unused")
    private static File extractResourceToDir(Object caller, String relativeResource) throws IOException {
        InputStream in = caller.getClass().getResourceAsStream(relativeResource);
        // The resource path is used as a name relative to the shared temp directory, and parent
        // directories are not created here. Deletion at exit is registered before the copy starts.
        File result = new File(getTempDir(), relativeResource);
        result.deleteOnExit();
        copyToFile(in, result);
        in.close();
        return result;
    }

	/**
	 * Finds the system temp directory by creating a probe file, taking its parent and deleting the
	 * probe. Later calls reuse the cached tempDir.
	 */
	public static File getTempDir() throws IOException {
        if(tempDir==null) {
            File dummy = File.createTempFile("test", "+++");
            tempDir = dummy.getParentFile();
            dummy.delete();
        }

        return tempDir;
    }

    private static File tempDir;
    
    private static void writeString(String data, OutputStream out) throws IOException {
        // getBytes uses the platform default charset. The stream is closed afterwards, so callers
        // must not write to it again.
        out.write(data.getBytes());
        out.close();
    }

    private static File writeStringToTempFile(String data) throws IOException {
        // The suffix "txt" has no dot, so names end in "txt" directly. The file is scheduled for
        // deletion when the JVM exits.
        File file = File.createTempFile("test", "txt");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data.getBytes());
        out.close();

        return file;
    }

    @SuppressWarnings("unused")
    private static void copyFileTo(File file, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        copy(in, out);
        in.close();
    }

    @SuppressWarnings("unused")
    private static void copyFileLimited(File file, OutputStream out, long limit) throws IOException {
        InputStream in = new FileInputStream(file);
        copyLimited(in, out, limit);
        in.close();
    }
}
