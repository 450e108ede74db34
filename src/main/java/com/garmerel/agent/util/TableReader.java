/*
 * Reads semicolon-separated text tables whose columns are declared by a spec string, and also
 * holds static helpers for loading key=value settings, copying streams, files and directory trees,
 * handling temp files and formatting hex and durations. A spec such as HEADER followed by
 * pattern,flags,name entries becomes a Layout of ColumnDefs. Parsing then reads one header line
 * and maps each matching header cell to a Column, kept by name and by position. Rows hands out
 * RowIterators that share one reader and turn each further line into a Row, whose cells are
 * converted only when read. Rows.execute closes that shared reader, which ends reading for every
 * iterator.
 */
package com.garmerel.agent.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Holds the column layout built from the spec string; the instance methods read a table with it.
 */
public class TableReader {
	private Layout layout;

	/**
	 * The spec is split on ';' before any regex is compiled, so no column pattern can contain ';'
	 * (or ',', see ColumnDef.fromSpec). The layout is set only when the first token is exactly
	 * HEADER.
	 */
	private TableReader(String str) {
		String[] tokens = str.split(";");
		if (tokens[0].equals("HEADER")) {
			layout = TableReader.Layout.fromHeader(tokens);
		}
	}

	private TableReader.Rows parse(InputStream istr) throws IOException {
		return this.parse(new CommentSkippingReader(new InputStreamReader(istr)));
	}

	private TableReader.Rows parse(File file) throws IOException {
		return this.parse(new CommentSkippingReader(file));
	}

	/**
	 * Consumes the header line first, so the returned Rows starts at the first data line.
	 */
	private TableReader.Rows parse(CommentSkippingReader reader) throws IOException {
		TableReader.Columns columns = this.layout.parseRow(reader);
		return new TableReader.Rows(columns, reader);
	}

	/**
	 * Builds a one-off reader from the spec and parses the file with it.
	 */
	private static TableReader.Rows parse(String str, File file) throws IOException {
		TableReader tr = new TableReader(str);
		return tr.parse(new CommentSkippingReader(file));
	}

	private static TableReader.Rows parse(String str, InputStream istr) throws IOException {
		TableReader tr = new TableReader(str);
		return tr.parse(new CommentSkippingReader(new InputStreamReader(istr)));
	}

	public TableReader() {
	}

	/**
	 * Same as loadProperties, but a missing or unreadable file or resource is silently skipped
	 * instead of raising RuntimeException.
	 */
	private static void tryLoadProperties(String path) {
		try {
			loadPropertiesFromPath(System.getProperties(), path);
		} catch (RuntimeException e) {
			// settings that cannot be loaded are ignored
		}
	}

	private static void loadProperties(String filePath) {
		loadPropertiesFromPath(System.getProperties(), filePath);
	}

	/**
	 * The file path is taken from the system property named by key, defaulting to key plus ".txt";
	 * for key "agent" with no such property it loads agent.txt.
	 */
	private static void loadPropertiesFromSystemProperty(Properties properties, String key) {
		String path = System.getProperty(key, key + ".txt");
		loadPropertiesFromPath(properties, path);
	}

	/**
	 * A file on disk takes precedence; only when no file exists at path is the same path looked up
	 * as a classpath resource.
	 */
	private static void loadPropertiesFromPath(Properties properties, String path) {
		File file = new File(path);
		if (file.exists()) {
			loadPropertiesFile(properties, file);
		} else {
			loadPropertiesResource(properties, path);
		}

	}

	private static void loadPropertiesResource(Properties properties, String path) {
		try {
			InputStream isr = ClassLoader.getSystemResourceAsStream(path);
			// A missing resource is turned into an IOException so that it ends up wrapped in the
			// same RuntimeException as a read failure.
			if (isr == null) {
				throw new IOException();
			} else {
				readProperties(properties, isr);
				isr.close();
				System.out.println("loaded " + path + " from ressource");
			}
		} catch (IOException e) {
			throw new RuntimeException("Konnte Systemeinstellungen von " + path + " nicht laden", e);
		}
	}

	private static void loadPropertiesFile(Properties properties, File file) {
		try {
			InputStream in = new FileInputStream(file);
			// The stream is closed by readProperties once it reaches the end of input.
			readProperties(properties, in);
			System.out.println("loaded " + file.getAbsolutePath());
		} catch (IOException e) {
			throw new RuntimeException(
					"Konnte Systemeinstellungen von " + file.getAbsolutePath() + " nicht laden", e);
		}
	}

	/**
	 * Parses lines itself rather than with Properties.load: lines are decoded as ISO-8859-1 and
	 * trimmed, and blank lines and lines starting with '#' are skipped. Only the first '=' splits
	 * key from value, so "a = b = c" stores key "a" with value "b = c". A line without '=' stores
	 * the whole line as key with an empty value, and a later duplicate key overwrites an earlier
	 * one.
	 */
	private static void readProperties(Properties properties, InputStream is) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(is, "8859_1"));

		while (true) {
			String line = r.readLine();
			if (line == null) {
				r.close();
				return;
			}

			line = line.trim();
			if (line.length() != 0 && line.charAt(0) != '#') {
				int idx = line.indexOf('=');
				if (idx == -1) {
					properties.put(line, "");
				} else {
					properties.put(line.substring(0, idx).trim(), line.substring(idx + 1).trim());
				}
			}
		}
	}

	/**
	 * Each iterator reads from the same reader, so a second iterator continues where the first
	 * stopped instead of starting again.
	 */
	public static class Rows implements Action, Iterable {
		private TableReader.Columns header;
		private CommentSkippingReader reader;

		public Rows(TableReader.Columns header, CommentSkippingReader reader) {
			this.header = header;
			this.reader = reader;
		}

		public Iterator iterator() {
			return new TableReader.RowIterator(this.header, this.reader);
		}

		/**
		 * Closes the shared reader; an IOException is only printed.
		 */
		public final void execute() {
			try {
				this.reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	static class IntConverter implements TableReader.Converter {
		private static final IntConverter INSTANCE = new IntConverter();

		/**
		 * Does not trim, so a cell with surrounding spaces makes parseInt throw
		 * NumberFormatException.
		 */
		public final Object convert(String str) {
			return Integer.parseInt(str);
		}
	}

	static class HexConverter implements TableReader.Converter {
		private static final HexConverter INSTANCE = new HexConverter();

		/**
		 * A lone "-" means no value and yields null; an optional 0x or 0X prefix is dropped, so
		 * "0x1F" gives 31.
		 */
		public final Object convert(String str) {
			str = str.trim();
			if (str.equals("-")) {
				return null;
			} else {
				if (str.startsWith("0x") || str.startsWith("0X")) {
					str = str.substring(2);
				}

				return Integer.parseInt(str, 16);
			}
		}
	}

	interface Converter {
		Object convert(String str);
	}

	/**
	 * Pairs a column definition with the cell position where it matched in the header row.
	 */
	public static class Column {
		private TableReader.ColumnDef definition;
		private int index;

		Column(TableReader.ColumnDef definition, int idx) {
			this.definition = definition;
			this.index = idx;
		}

		public final Object convert(String str) {
			return this.definition.convert(str);
		}

		public final int getIndex() {
			return this.index;
		}

		public String toString() {
			return this.index + ":" + this.definition;
		}

		public Column() {
		}

		/**
		 * An existing destination is emptied first and a new one is created only if its parent
		 * exists; the copy then runs without overwrite, so any clash inside it throws.
		 */
		private static void copyDirectory(File source, File destination) {
			checkDirectories(source, destination);
			if (!source.exists()) {
				throw new RuntimeException("Source directory does not exist: " + source);
			}
			if (!source.isDirectory()) {
				throw new RuntimeException("Source is not a directory: " + source);
			}
			if (!destination.exists()) {
				if (!destination.getAbsoluteFile().getParentFile().exists()) {
					throw new RuntimeException("Parent directory of destination does not exist: " + destination);
				}
				if (!destination.mkdir()) {
					throw new RuntimeException("Destination directory could not be created");
				}
			} else {
				deleteDirectoryContents(destination);
			}
			copyTree(source, destination, null, false);
		}

		// Recursively deletes everything inside the directory, keeping the directory itself
		private static void deleteDirectoryContents(File directory) {
			if (!directory.isDirectory()) {
				throw new RuntimeException("File is not a diectory: " + directory);
			}
			// Children are deleted depth first, since a directory can only be removed once it is
			// empty.
			String[] names = directory.list();
			int length = names.length;
			for (int i = 0; i < length; ++i) {
				String name = names[i];
				File file = new File(directory, name);
				if (file.isDirectory()) {
					deleteDirectoryContents(file);
				}
				if (!file.delete()) {
					throw new RuntimeException("File or directory could not be deleted: " + file);
				}
			}
		}

		private static void copyDirectoryOverwrite(File source, File destination) {
			checkDirectories(source, destination);
			copyTree(source, destination, null, true);
		}

		private static void copyDirectoryContents(File source, File destination) {
			checkDirectories(source, destination);
			copyTree(source, destination, null, false);
		}

		private static void copyDirectoryExcluding(File source, File destination, String excluded) {
			checkDirectories(source, destination);
			copyTree(source, destination, excluded, false);
		}

		// Rejects identical or nested source and destination directories
		private static void checkDirectories(File source, File destination) {
			String sourcePath;
			String destinationPath;
			try {
				sourcePath = source.getCanonicalPath() + File.separatorChar;
				destinationPath = destination.getCanonicalPath() + File.separatorChar;
			} catch (IOException e) {
				throw new RuntimeException("Illegal arguments; source: " + source + " destination: " + destination, e);
			}
			if (sourcePath.equals(destinationPath)) {
				throw new RuntimeException("source " + source + " is same as destination " + destination);
			}
			if (sourcePath.startsWith(destinationPath)) {
				throw new RuntimeException("source " + source + " is a subdirectory of destination " + destination);
			}
			if (destinationPath.startsWith(sourcePath)) {
				throw new RuntimeException("destination " + destination + " is a subdirectory of source " + source);
			}
		}

		// Copies the tree below source, skipping top-level entries named excluded
		private static void copyTree(File source, File destination, String excluded, boolean overwrite) {
			String[] names = source.list();
			int length = names.length;
			for (int i = 0; i < length; ++i) {
				String name = names[i];
				if (excluded == null || !name.equals(excluded)) {
					File sourceFile = new File(source, name);
					File destinationFile = new File(destination, name);
					// Without overwrite any existing target, file or directory, stops the copy
					// with an exception, leaving what was already copied in place.
					if (!overwrite && destinationFile.exists()) {
						throw new RuntimeException("Destination does already exist: " + destinationFile);
					}
					if (!sourceFile.isDirectory()) {
						TableReader.Layout.copyFile(sourceFile, destinationFile);
					} else {
						// With overwrite an existing directory is reused; otherwise mkdir must
						// succeed, so an existing file of the same name also makes it throw.
						if ((!overwrite || !destinationFile.isDirectory()) && !destinationFile.mkdir()) {
							throw new RuntimeException("Subdirectory could not be created: " + destinationFile);
						}
						copyTree(sourceFile, destinationFile, null, overwrite);
					}
				}
			}
		}

		/**
		 * Copies over whatever is in destination without deleting entries that exist only there,
		 * and files are always overwritten.
		 */
		private static void mirrorDirectory(File source, File destination) {
			if (!destination.exists() && !destination.mkdir()) {
				throw new RuntimeException("destination directory could not be created: " + destination);
			}
			if (!source.canRead()) {
				throw new RuntimeException("source directory could not be read: " + source);
			}
			File[] files = source.listFiles();
			int length = files.length;
			for (int i = 0; i < length; ++i) {
				File file = files[i];
				File target = new File(destination, file.getName());
				if (file.isDirectory()) {
					// A file standing where a directory is needed is deleted; if that deletion
					// fails, mkdir fails and the method throws.
					if (target.isFile()) {
						target.delete();
					}
					if (!target.isDirectory() && !target.mkdir()) {
						throw new RuntimeException("Subdirectory could not be created: " + target);
					}
					mirrorDirectory(file, target);
				} else {
					TableReader.Layout.copyFile(file, target);
				}
			}
		}
	}

	public static class ColumnDef {
		private Pattern pattern;
		private TableReader.Converter converter;
		private String name;
		/**
		 * Formats in GMT so that a millisecond count prints as a clock time without a zone offset;
		 * 3723000 ms gives "01:02:03". Because HH is the hour of the day, 25 hours (90000000 ms)
		 * prints as "01:00:00".
		 */
		private static final DateFormat TIME_FORMAT = createTimeFormat();

		private ColumnDef(String pattern, String flags, String name) {
			this.pattern = Pattern.compile(pattern);
			this.name = name;
			this.converter = converterFor(flags);
		}

		public final Object convert(String str) {
			return this.converter != null ? this.converter.convert(str) : str;
		}

		/**
		 * The whole header cell must match, not just a part of it.
		 */
		public final boolean matches(String str) {
			return this.pattern.matcher(str).matches();
		}

		public final String getName() {
			return this.name;
		}

		private static TableReader.Converter converterFor(String spec) {
			if (spec.contains("I")) {
				return TableReader.IntConverter.INSTANCE;
			} else {
				return spec.contains("H") ? TableReader.HexConverter.INSTANCE : null;
			}
		}

		/**
		 * Each entry needs at least three comma-separated parts (pattern, flags, name), or
		 * indexing throws ArrayIndexOutOfBoundsException.
		 */
		private static TableReader.ColumnDef fromSpec(String spec) {
			String[] tokens = spec.split(",");
			String pattern = tokens[0];
			String flags = tokens[1];
			String name = tokens[2];
			return new TableReader.ColumnDef(pattern, flags, name);
		}

		public String toString() {
			return this.pattern + ":" + this.name;
		}



		public ColumnDef() {
		}

		private static DateFormat createTimeFormat() {
			DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
			timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			return timeFormat;
		}

		private static String formatDuration(Date d1, Date d2) {
			long t1 = d1.getTime();
			long t2 = d2.getTime();
			return TIME_FORMAT.format(new Date(t2 - t1));
		}

		private static String formatDuration(long start, long end) {
			return formatMillis(end - start);
		}

		private static String formatMillis(long t) {
			return TIME_FORMAT.format(new Date(t));
		}
	}

	public static class NegatedFilter implements Predicate {
		private Predicate filter;


		NegatedFilter() {
		}

		public NegatedFilter(Predicate filter) {
			this.filter = filter;
		}

		/**
		 * Inverts whatever the wrapped predicate returns for the row.
		 */
		public boolean test(Object row) {
			return !this.filter.test(row);
		}
	}

	/**
	 * Keeps at most one line of look-ahead: hasNext reads and buffers a line, and next consumes
	 * it, so repeated hasNext calls never skip lines.
	 */
	static class RowIterator implements Iterator {
		private final TableReader.Columns header;
		private final CommentSkippingReader reader;
		private String line = null;

		RowIterator(TableReader.Columns header, CommentSkippingReader reader) {
			this.header = header;
			this.reader = reader;
		}

		public boolean hasNext() {
			this.fillLine();
			return this.line != null;
		}

		private void fillLine() {
			if (this.line == null) {
				// A null from the reader marks the end of input and is re-read on each later call.
				this.line = this.reader.readLine();
			}

		}

		private TableReader.Row nextRow() {
			this.fillLine();
			if (this.line != null) {
				TableReader.Row row = new TableReader.Row(this.header, Setting.splitToList(this.line, ';'));
				this.line = null;
				return row;
			} else {
				throw new NoSuchElementException();
			}
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		public Object next() {
			this.fillLine();
			if (this.line != null) {
				// The cells are split on ';' and kept as raw strings; conversion waits until a
				// value is read.
				TableReader.Row row = new TableReader.Row(this.header, Setting.splitToList(this.line, ';'));
				this.line = null;
				return row;
			} else {
				throw new NoSuchElementException();
			}
		}
	}

	public static class Row {
		private TableReader.Columns header;
		private List values;


		private Row(TableReader.Columns header, List values) {
			this.header = header;
			this.values = values;
		}

		private String rawValue(int idx) {
			return (String) this.values.get(idx);
		}

		/**
		 * The name must be one that matched a header cell; an unknown name yields a null column
		 * and the lookup throws NullPointerException.
		 */
		private Object getValue(String name) {
			return this.getValue(this.header.getColumn(name));
		}

		private Object getValue(TableReader.Column column) {
			return column.convert(this.rawValue(column.getIndex()));
		}

		/**
		 * The column's converter must give an Integer: an untyped column's String makes the cast
		 * throw ClassCastException, and a hex "-" cell gives null, which fails when unboxed.
		 */
		private int getInt(String name) {
			TableReader.Column col = this.header.getColumn(name);
			return ((Integer) this.getValue(col)).intValue();
		}

		private int getInt(TableReader.Column col) {
			return ((Integer) this.getValue(col)).intValue();
		}

		/**
		 * Values are joined with ':' in header order, since the index map keeps insertion order;
		 * header cells that matched no definition are left out.
		 */
		public String toString() {
			StringBuilder sb = new StringBuilder();
			Iterator columns = this.header.getColumns().iterator();

			while (columns.hasNext()) {
				TableReader.Column col = (TableReader.Column) columns.next();
				if (sb.length() > 0) {
					sb.append(':');
				}

				sb.append(this.getValue(col));
			}

			return sb.toString();
		}

		private static String toHex8(int value) {
			// Pads and then keeps the last eight digits; negative values already have eight.
			String str = "00000000" + Integer.toHexString(value).toUpperCase();
			return str.substring(str.length() - 8);
		}

		private static String toHex4(short value) {
			String str = "0000" + Integer.toHexString(value).toUpperCase();
			return str.substring(str.length() - 4);
		}

		private static String toHex2(byte value) {
			// toHexString widens the byte to int, so -1 gives "FFFFFFFF" and the last two digits
			// "FF" remain; 10 gives "0A".
			String str = "00" + Integer.toHexString(value).toUpperCase();
			return str.substring(str.length() - 2);
		}

		private static String toHex(byte[] bytes) {
			StringBuilder sb = new StringBuilder();
			int length = bytes.length;

			for (int i = 0; i < length; ++i) {
				byte b = bytes[i];
				String str = "00" + Integer.toHexString(b).toUpperCase();
				sb.append(str.substring(str.length() - 2));
			}

			return sb.toString();
		}

		/**
		 * Left-pads with zeros up to minimumDigits but never truncates: (255, 4) gives "00FF",
		 * while a negative value always has eight digits.
		 */
		private static String toPaddedHex(int val, int minimumDigits) {
			if (minimumDigits > 100) {
				throw new IllegalArgumentException(
						"minimumDigits for formating not reasonable: " + minimumDigits + "; expected: <= 100");
			} else {
				String str;
				for (str = Integer.toHexString(val).toUpperCase(); str.length() < minimumDigits; str = "0" + str) {
					;
				}

				return str;
			}
		}

		public Row() {
		}
	}

	public static class Columns {
		/**
		 * Both maps share the same Column objects; the name map holds only the last column matched
		 * under a name, while the index map keeps every matched position.
		 */
		private Map columnsByName;
		private Map columnsByIndex;


		public Columns(Map columnsByName, Map columnsByIndex) {
			this.columnsByName = columnsByName;
			this.columnsByIndex = columnsByIndex;
		}

		public final TableReader.Column getColumn(String name) {
			return (TableReader.Column) this.columnsByName.get(name);
		}

		private TableReader.Column getColumnAt(int idx) {
			return (TableReader.Column) this.columnsByIndex.get(Integer.valueOf(idx));
		}

		public static boolean equalsNullSafe(Object o1, Object o2) {
			return o1 == null ? o2 == null : o1.equals(o2);
		}

		public final TableReader.Row parseRow(String line) {
			return new TableReader.Row(this, Setting.splitToList(line, ';'));
		}

		/**
		 * Returns the live view of the index map's values, in header order.
		 */
		public final Collection getColumns() {
			return this.columnsByIndex.values();
		}

		public String toString() {
			return this.getColumns().toString();
		}

		public Columns() {
		}
	}

	public static class Layout {
		private List columns;

		private Layout(List columns) {
			this.columns = columns;
		}

		/**
		 * Token 0 is the HEADER marker, so definitions start at index 1.
		 */
		private static TableReader.Layout fromHeader(String[] header) {
			ArrayList columns = new ArrayList(header.length);

			for (int i = 1; i < header.length; ++i) {
				String token = header[i];
				columns.add(ColumnDef.fromSpec(token));
			}

			return new TableReader.Layout(columns);
		}

		/**
		 * Reads one line as the header. Each cell is tested against the definitions in spec order
		 * and bound to the first that matches; cells matching none are left out. With definitions
		 * "Id,I,id" and "Addr,H,addr", the header "Id;Addr;Note" maps 0 to id and 1 to addr and
		 * drops Note.
		 */
		public final TableReader.Columns parseRow(CommentSkippingReader reader) {
			LinkedHashMap columnsByName = new LinkedHashMap();
			LinkedHashMap columnsByIndex = new LinkedHashMap();
			String header = reader.readLine();
			String[] headerColumns = header.split(";");

			for (int i = 0; i < headerColumns.length; ++i) {
				String columnName = headerColumns[i];
				Iterator definitions = this.columns.iterator();

				while (definitions.hasNext()) {
					 ColumnDef columnDef = (TableReader.ColumnDef) definitions.next();
					if (columnDef.matches(columnName)) {
						Column column = new Column(columnDef, i);
						columnsByName.put(columnDef.getName(), column);
						columnsByIndex.put(Integer.valueOf(i), column);
						break;
					}
				}
			}

			return new TableReader.Columns(columnsByName, columnsByIndex);
		}

		public String toString() {
			return this.columns.toString();
		}

		public Layout() {
		}

		private static void copy(InputStream isr, OutputStream ost) throws IOException {
			copyLimited(isr, ost, -1L);
		}

		/**
		 * A negative limit copies everything; otherwise copying stops after limit bytes. With
		 * limit 10000 and an 8192-byte buffer, the first read writes 8192 bytes leaving 1808, and
		 * the second writes only 1808 and returns. Neither stream is closed, only flushed in
		 * finally, so the buffered bytes reach ost even on early return or error.
		 */
		private static void copyLimited(InputStream isr, OutputStream ost, long limit) throws IOException {
			byte[] buf = new byte[8192];
			BufferedInputStream is = isr instanceof BufferedInputStream ? (BufferedInputStream) isr
					: new BufferedInputStream(isr);
			BufferedOutputStream os = ost instanceof BufferedOutputStream ? (BufferedOutputStream) ost
					: new BufferedOutputStream(ost);

			try {
				int read;
				if (limit >= 0L) {
					long count = limit;

					while ((read = is.read(buf)) >= 0) {
						if (read > count) {
							os.write(buf, 0, (int) count);
							return;
						}

						os.write(buf, 0, read);
						count -= read;
					}
				} else {
					while ((read = is.read(buf)) >= 0) {
						os.write(buf, 0, read);
					}
				}
			} finally {
				os.flush();
			}

		}

		/**
		 * The file stream is closed here, but the input stream is left open for the caller.
		 */
		public static void copyToFile(InputStream is, File file) {
			try {
				FileOutputStream os = null;

				try {
					os = new FileOutputStream(file);
					copy(is, os);
				} finally {
					if (os != null) {
						os.close();
					}

				}
			} catch (IOException e) {
				throw new RuntimeException("Stream could not be copied to " + file, e);
			}
		}

		public static void copyFile(File source, File targetFile) {
			try {
				FileInputStream is = null;
				FileOutputStream os = null;

				try {
					is = new FileInputStream(source);
					os = new FileOutputStream(targetFile);
					copy(is, os);
				} finally {
					if (is != null) {
						is.close();
					}

					if (os != null) {
						os.close();
					}

				}

			} catch (IOException e) {
				throw new RuntimeException("File could not be copied from " + source + " to " + targetFile, e);
			}
		}

		private static void copyFileChannel(File source, File targetFile) {
			try {
				FileInputStream in = new FileInputStream(source);
				FileChannel srcCh = in.getChannel();
				FileOutputStream out = new FileOutputStream(targetFile);
				FileChannel dstCh = out.getChannel();
				long size = srcCh.size();
				// A single transferFrom call is made, and a short count is reported as an
				// IOException after the channels and streams are closed.
				long transferredSize = dstCh.transferFrom(srcCh, 0L, size);
				srcCh.close();
				dstCh.close();
				in.close();
				out.close();
				if (transferredSize != size) {
					throw new IOException("Could not transfer all bytes");
				}
			} catch (IOException e) {
				throw new RuntimeException("File could not be copied from " + source + " to " + targetFile, e);
			}
		}

		private static String readFile(File file) throws IOException {
			InputStream is = new FileInputStream(file);
			String str = readString(is);
			is.close();
			return str;
		}

		private static byte[] readBytes(InputStream is) throws IOException {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			copy(is, os);
			return os.toByteArray();
		}

		private static String readString(InputStream is) throws IOException {
			ByteArrayOutputStream bais = new ByteArrayOutputStream();
			copy(is, bais);
			// Decodes with the platform default charset.
			return bais.toString();
		}

		private static File resourceToTempFile(Object testCase, String resourceName) throws IOException {
			InputStream isr = testCase.getClass().getResourceAsStream(resourceName);
			// The resource name becomes the temp file prefix, which File.createTempFile requires
			// to be at least three characters long.
			File tmpFile = streamToTempFile(isr, resourceName);
			isr.close();
			return tmpFile;
		}

		private static File resourceToTempFile(Class clazz, String resourceName) throws IOException {
			InputStream isr = clazz.getResourceAsStream(resourceName);
			File tmpFile = streamToTempFile(isr, resourceName);
			isr.close();
			return tmpFile;
		}

		private static void copyResource(Object testCase, String resourceName, File targetFile) {
			InputStream isr = testCase.getClass().getResourceAsStream(resourceName);
			copyToFile(isr, targetFile);
		}

		private static void copyResource(Class clazz, String resourceName, File targetFile) {
			InputStream isr = clazz.getResourceAsStream(resourceName);
			copyToFile(isr, targetFile);
		}

		private static File streamToTempFile(InputStream is) throws IOException {
			return streamToTempFile(is, "test");
		}

		private static File streamToTempFile(InputStream is, String tmpFileName) throws IOException {
			File tmpFile = File.createTempFile(tmpFileName, ".txt");
			copyToFile(is, tmpFile);
			return tmpFile;
		}

		private static byte[] readResourceBytes(Object testCase, String resource) throws IOException {
			InputStream isr = testCase.getClass().getResourceAsStream(resource);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			copy(isr, os);
			byte[] bytes = os.toByteArray();
			isr.close();
			return bytes;
		}

		private static String readResourceText(Class testCase, String resource) throws IOException {
			InputStream is = testCase.getResourceAsStream(resource);
			if (is == null) {
				throw new IOException("ressource " + resource + " not found");
			} else {
				String str = readString(is);
				is.close();
				return str;
			}
		}

		private static String readResourceText(Object testCase, String resource) throws IOException {
			InputStream is = testCase.getClass().getResourceAsStream(resource);
			if (is == null) {
				throw new IOException("ressource " + resource + " not found");
			} else {
				String str = readString(is);
				is.close();
				return str;
			}
		}

		private static File copyResourceToTempDirectory(Object testCase, String resourceFileName)
				throws IOException {
			InputStream is = testCase.getClass().getResourceAsStream(resourceFileName);
			// The file keeps the resource's name inside the shared temp directory and is scheduled
			// for deletion when the JVM exits.
			File targetFile = new File(getTempDirectory(), resourceFileName);
			targetFile.deleteOnExit();
			copyToFile(is, targetFile);
			is.close();
			return targetFile;
		}

		/**
		 * Cached system temp directory, found once and then shared by every caller.
		 */
		private static File tempDirectory = null;

		public static File getTempDirectory() throws IOException {
			if (tempDirectory == null) {
				// Creates and deletes a throwaway temp file only to learn which directory
				// createTempFile uses.
				File tmpFile = File.createTempFile("test", "+++");
				tempDirectory = tmpFile.getParentFile();
				tmpFile.delete();
			}

			return tempDirectory;
		}

		/**
		 * Closes the stream after writing, so the caller cannot write to it again.
		 */
		private static void writeString(String str, OutputStream os) throws IOException {
			os.write(str.getBytes());
			os.close();
		}

		private static File writeStringToTempFile(String str) throws IOException {
			File tmpFile = File.createTempFile("test", "txt");
			tmpFile.deleteOnExit();
			FileOutputStream os = new FileOutputStream(tmpFile);
			os.write(str.getBytes());
			os.close();
			return tmpFile;
		}

		private static void copyFileToStream(File file, OutputStream os) throws IOException {
			FileInputStream inStream = new FileInputStream(file);
			copy(inStream, os);
			inStream.close();
		}

		/**
		 * Copies at most limit bytes of the file; a negative limit copies all of it.
		 */
		private static void copyFileToStream(File file, OutputStream os, long limit) throws IOException {
			FileInputStream inStream = new FileInputStream(file);
			copyLimited(inStream, os, limit);
			inStream.close();
		}
	}
}
