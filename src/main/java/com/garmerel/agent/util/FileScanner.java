/*
 * Each instance holds one PortForward entry: the constructor sets a local port, remote host and
 * remote port, and a worker count can be set afterwards. The static side collects line and file
 * utilities. Line reading goes through CommentSkippingReader for readAllLines, or through the lazy
 * LineIterator for the line comparisons. The directory helpers recurse through listFiles, and
 * small string helpers split off extensions and suffixes.
 */
package com.garmerel.agent.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds a PortForward entry (local port, remote host, remote port and workers), plus static line
 * and file helpers.
 */
public class FileScanner implements PortForward {

    private static Pattern invalidNamePattern;

    static {
        Pattern.compile("[\\\\/:?\"<>|]+");
    }
    
    private int localPort;
    private String remoteHost;
    private int remotePort;
    private int workers;

    private static void writeLines(File file, Collection list) throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        for(Iterator it = list.iterator(); it.hasNext();) {
            String line = (String) it.next();
            writer.write(line);
            writer.newLine();
        }
        writer.close();
    }

    /**
     * A path that exists on disk is read from the file. Otherwise the same string is looked up as
     * a system classpath resource, and a miss throws IOException.
     */
    private static List readLinesFromPath(String path) throws IOException {
        File file = new File(path);
        if(file.exists()) {
            return readAllLines(new FileInputStream(file));
        } else {
            InputStream in = ClassLoader.getSystemResourceAsStream(path);
            if(in==null) throw new IOException("ressource " + path + " not found.");
            return readAllLines(in);
        }
    }

    private static List readLines(File file) throws IOException {
        return readAllLines(new FileInputStream(file));
    }

    /**
     * Reads through CommentSkippingReader with the platform default charset and closes the reader
     * once readLine returns null.
     */
    public static List readAllLines(InputStream in) throws IOException {
        CommentSkippingReader reader = new CommentSkippingReader(new InputStreamReader(in));
        List result = new ArrayList();

        String line;
        while((line = reader.readLine()) != null) {
            result.add(line);
        }
        reader.close();
        return result;
    }

    private static Iterator lineIterator(InputStream in) {
        return new LineIterator(in);
    }
    
    /**
     * Splits at the last dot and keeps the dot with the extension: "a.tar.gz" gives {"a.tar",
     * ".gz"}, "README" gives {"README", ""}, and ".profile" gives {"", ".profile"}.
     */
    private static String[] splitExtension(String filename) {
        int dotpos = filename.lastIndexOf('.');
        if(dotpos != -1) return new String[] {filename.substring(0, dotpos), filename.substring(dotpos)};
            else return new String[] {filename, ""};
    }

    /**
     * Iterates lazily with one line of lookahead: hasNext reads ahead into buf, and nextLine hands
     * the line out and clears buf, so repeated hasNext calls do not skip lines. IOExceptions are
     * rethrown as RuntimeException, and callers must call close themselves.
     */
    public static class LineIterator implements Iterator {
        private BufferedReader reader;
        private String buf = null;

        public LineIterator(File file) {
            try {
                reader = new BufferedReader(new FileReader(file));
            } catch(FileNotFoundException ex) {
                throw new RuntimeException(ex);
            }
        }

        public LineIterator(InputStream in) {
            reader = new BufferedReader(new InputStreamReader(in));
        }

        @Override
        public boolean hasNext() {
            fillBuffer();
            return buf != null;
        }

        private void fillBuffer() {
            try {
                // Reading only when buf is empty keeps a line fetched by hasNext until it is
                // consumed.
                if(buf == null) buf = reader.readLine();
            } catch(IOException ex) {
                throw new RuntimeException(ex);
            }
        }

        /**
         * At end of input this returns null rather than throwing, and next inherits that
         * behaviour.
         */
        public final String nextLine() {
            fillBuffer();
            String cur = buf;
            buf = null;
            return cur;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        public final void close() {
            try {
                reader.close();
            } catch(IOException ex) {
                throw new RuntimeException(ex);
            }
        }

        @Override
        public Object next() {
            return nextLine();
        }
    }
    
    /**
     * Visits each entry depth-first and passes it to the filter before descending into
     * subdirectories; the filter's return value has no effect on the traversal. A start path that
     * is not a directory throws.
     */
    private static void walkDirectory(File startdir, FileFilter filter) {
        if(!startdir.isDirectory()) throw new UnsupportedOperationException("startdir should be a directory");
        for(File file : startdir.listFiles()) {
            if(filter != null) filter.accept(file);
            if(file.isDirectory()) walkDirectory(file, filter);
        }
    }

    private static List listFilesRecursive(File[] files) {
        ArrayList result = new ArrayList();
        collectFiles(result, files, null);
        return result;
    }

    private static List listFilesRecursive(File file, FileFilter filter) {
        ArrayList result = new ArrayList();
        collectFiles(result, new File[] { file }, filter);
        return result;
    }

    private static List listFilesRecursive(File[] files, FileFilter filter) {
        ArrayList result = new ArrayList();
        collectFiles(result, files, filter);
        return result;
    }

    /**
     * Only non-directory entries are collected. Directories are always descended into, whatever
     * the filter says. A null array, as listFiles returns for an unreadable directory, is skipped.
     */
    private static void collectFiles(ArrayList result, File[] files, FileFilter filter) {
        if(files == null) return;
        for (File file : files) {

            if(file.isDirectory()) collectFiles(result, file.listFiles(), filter);
            else if(filter == null || filter.accept(file)) result.add(file);
        }
    }
    
    /**
     * Resolves the directory to work in. An existing directory is kept, or replaced by its parent
     * when removeLastDirIfEmpty is set and it has no subdirectories. A file gives its parent. A
     * missing path gives its parent only if that parent is an existing directory, otherwise null.
     * Any exception also yields null.
     */
    private static File getDirectoryFor(File file, boolean removeLastDirIfEmpty) {
        File resultDir = null;

        try {
            if(file.isDirectory()) {
                if(removeLastDirIfEmpty) {
                    File[] subdirs1 = file.listFiles(DirectoryFilter.INSTANCE);
                    if(subdirs1.length == 0) resultDir = file.getParentFile();
                    else resultDir = file;
                } else {
                    resultDir = file;
                }
            } else if(file.isFile()) {
                resultDir = file.getParentFile();
            } else {
                resultDir = file.getParentFile();
                if(resultDir == null || !resultDir.isDirectory() || !resultDir.exists()) resultDir = null;
            }
        } catch(Exception ex) {}

        return resultDir;
    }

    /**
     * Applies the same rule as the removeLastDirIfEmpty branch above: a directory without
     * subdirectories resolves to its parent. file must be a listable directory, because listFiles
     * returns null otherwise.
     */
    private static File getDirectoryOrParent(File file) {
        File result = file;
        File[] subdirs = file.listFiles(DirectoryFilter.INSTANCE);
        if(subdirs.length == 0) result = file.getParentFile();

        return result;
    }
    
    private static byte[] readFileBytes(File file) throws IOException {
        RandomAccessFile rafile = new RandomAccessFile(file, "r");
        // The int cast limits this to files of at most Integer.MAX_VALUE bytes. readFully throws
        // EOFException if the file shrinks while it is being read.
        byte[] data = new byte[(int) rafile.length()];
        rafile.readFully(data);
        rafile.close();
        return data;
    }
    
    @SuppressWarnings("unused")
    private static boolean containsMatch(File file, Pattern pattern) throws IOException {
        BufferedReader reader = null;
        boolean found = false;

        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while((line = reader.readLine()) != null) {
                if(pattern.matcher(line).find()) {
                    found = true;
                    break;
                }
            }
        } finally {
            if(reader != null) try { reader.close(); } catch(IOException ex) {}
        }

        return found;
    }

    @SuppressWarnings("unused")
    private static String sanitizeFileName(String name) {
        // Replaces each character other than letters, digits, '-', '_' and parentheses with '_',
        // one for one: "a b.txt" becomes "a_b_txt".
        return name.replaceAll("[^-A-Za-z0-9_\\(\\)]", "_");
    }

    private static String stripSuffix(String filename, String suffix) {
        String result = filename;
        // Removes only one occurrence: "x.gz.gz" with suffix ".gz" becomes "x.gz".
        if(filename.endsWith(suffix)) result = filename.substring(0, filename.length() - suffix.length());
        return result;
    }

    @SuppressWarnings("unused")
    private static boolean sameLines(File file1, File file2) {
        // Compares lines in order with equals. Any differing line gives false.
        LineIterator iter1 = new LineIterator(file1);
        LineIterator iter2 = new LineIterator(file2);

        boolean result = true;
        while(iter1.hasNext() && iter2.hasNext()) {
            String line1 = iter1.nextLine();
            String line2 = iter2.nextLine();
            if(line1 == null ? line2 != null : !line1.equals(line2)) {
                result = false;
                break;
            }
        }

        // The loop stops at the end of the shorter file, so a difference in length is caught here.
        if(iter1.hasNext() || iter2.hasNext()) result = false;

        iter1.close();
        iter2.close();
        return result;
    }

    @SuppressWarnings("unused")
    private static boolean sameContent(File file1, File file2, Comparator cmp) {
        LineIterator iter1 = new LineIterator(file1);
        LineIterator iter2 = new LineIterator(file2);

        boolean result = true;
        while(iter1.hasNext() && iter2.hasNext()) {
            String line1 = iter1.nextLine();
            String line2 = iter2.nextLine();
            // Lines are compared with the given comparator.
            if(cmp.compare(line1, line2) != 0) {
                result = false;
                break;
            }
        }

        if(iter1.hasNext() || iter2.hasNext()) result = false;

        iter1.close();
        iter2.close();
        return result;
    }


    @SuppressWarnings("unused")
    private static File canonicalOf(File file) {
        try {
            return file.getCanonicalFile();
        } catch(IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    @SuppressWarnings("unused")
    private static String absolutePathOf(File file) {
        return file == null ? null : file.getAbsolutePath();
    }
    
    /**
     * Leaves both ports and workers at 0 and remoteHost null.
     */
    public FileScanner() {
    }
    
    /**
     * workers is not set here and stays 0 until setWorkers is called.
     */
    public FileScanner(int localPort, String remoteHost, int remotePort) {
        this.localPort = localPort;
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }
    
    @Override
    public int getLocalPort() {
        return localPort;
    }

    @Override
    public int getRemotePort() {
        return remotePort;
    }
    
    @Override
    public String getRemoteHost() {
        return remoteHost;
    }
    
    @Override
    public int getWorkers() {
        return workers;
    }
    
    @Override
    public void setWorkers(int value) {
        workers = value;
    }
}
