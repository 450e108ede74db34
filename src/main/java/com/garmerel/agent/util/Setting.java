/*
 * Combines several unrelated helpers in one class. Each role is set up by its own constructor and
 * fields: a named, titled item with a size, a list-membership predicate, a pair, a staged progress
 * adapter, a key/value setting read through a Store, a delimiter tokenizer, and a builder for
 * toString text. Each role's methods expect an instance built by that role's constructor, because
 * the other fields keep their defaults. The static split and join helpers need no instance.
 */
package com.garmerel.agent.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class Setting implements Predicate, ProgressListener {
	private String name;
	private String title;
	private String label;
	private int width;
	private int height;
	private List items;
	private Callback callback;
	private FilenameFilter filenameFilter;
	private FileFilter fileFilter;
	private Object first;
	private Object second;
	private ProgressListener progress;
	private int total;
	private int step;
	private String prefix;
	private String key;
	private Object value;
	private int position;
	private int length;
	private String text;
	private char delimiter;
	private static final String SEPARATOR = ", ";
	private StringBuilder builder;
	private boolean hasFields;

	private Setting(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Counts the entries below directory that pass both filters; a null filter accepts everything.
	 * The directory itself is not counted.
	 */
	private int countFiles(File directory) {
		if (!directory.isDirectory()) {
			throw new IllegalArgumentException("File passed must be a directory");
		} else {
			return this.countFilesRecursive(directory);
		}
	}

	/**
	 * Descends into every subdirectory whether or not that subdirectory passed the filters.
	 * Example with no filters: a directory holding a.txt and subdirectory s, where s holds b.txt,
	 * counts a.txt, s and b.txt, giving 3.
	 */
	private int countFilesRecursive(File directory) {
		int count = 0;
		String[] children = directory.list();
		for (int i = 0; i < children.length; ++i) {
			String childName = children[i];
			File child = new File(directory, childName);
			if ((filenameFilter == null || this.filenameFilter.accept(directory, childName))
					&& (fileFilter == null || this.fileFilter.accept(child))) {
				++count;
			}

			if (child.isDirectory()) {
				count += this.countFiles(child);
			}
		}

		return count;
	}

	private void setFilenameFilter(FilenameFilter filenameFilter) {
		this.filenameFilter = filenameFilter;
	}

	private void setFileFilter(FileFilter fileFilter) {
		this.fileFilter = fileFilter;
	}

	public Setting() {
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return this.height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * test uses List.contains, so a candidate matches any item it equals.
	 */
	private Setting(List items) {
		this.items = items;
	}

	public boolean test(Object candidate) {
		return this.items.contains(candidate);
	}

	private Setting(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public Object getFirst() {
		return this.first;
	}

	public Object getSecond() {
		return this.second;
	}

	/**
	 * The wrapped handler gets a range of steps * 100. Each stage started by setTotal maps onto
	 * its own next 100 units.
	 */
	private Setting(ProgressListener progress, int steps) {
		// step starts at -1 so that the first setTotal moves it to stage 0.
		this.step = -1;
		this.progress = progress;
		// Example: steps 3 gives the wrapped listener a total of 300.
		this.progress.setTotal(steps * 100);
	}

	public void setProgress(int current) {
		// Nothing is reported before the first setTotal (step starts at -1) or while total is 0,
		// which also avoids dividing by zero.
		if (this.step >= 0 && this.total != 0) {
			// Uses integer division. Example: in stage 1 with total 50, current 25 gives 25 * 100
			// / 50 = 50, and 150 is reported. Passing current values beyond the int range divided
			// by 100 overflows.
			int percent = current * 100 / this.total;
			this.progress.setProgress(this.step * 100 + percent);
		}
	}

	/**
	 * Each call starts a new stage. Calling it more times than steps pushes the reported value
	 * past the wrapped total.
	 */
	public void setTotal(int total) {
		this.total = total;
		++this.step;
	}

	public void setMessage(String message) {
		if (this.prefix != null) {
			this.progress.setMessage(this.prefix + message);
		} else {
			this.progress.setMessage(message);
		}
	}

	public void setFinished(boolean flag) {
		this.progress.setFinished(flag);
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	private Setting(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return this.key;
	}

	public Object getValue() {
		return this.value;
	}

	/**
	 * Only a Boolean TRUE value counts as true; the String "true" gives false.
	 */
	public boolean isTrue() {
		return Boolean.TRUE.equals(this.value);
	}

	/**
	 * Byte.decode accepts decimal, 0x or # hex, and leading-zero octal, so "0x10" gives 16. Values
	 * outside -128..127 throw NumberFormatException.
	 */
	public byte toByte() {
		return Byte.decode(this.value.toString());
	}

	/**
	 * Only a String from the store overrides the default from isTrue. Boolean.valueOf is true only
	 * for "true" in any case, so "yes" gives false.
	 */
	public boolean resolveBoolean(Store store) {
		boolean result = this.isTrue();
		Object stored;
		if ((stored = store.get(this.getKey())) instanceof String) {
			result = Boolean.valueOf((String) stored);
		}

		return result;
	}

	/**
	 * A null from the store falls back to value. String.valueOf turns a null value into "null".
	 */
	public String resolveString(Store store) {
		Object stored;
		if ((stored = store.get(this.getKey())) == null) {
			stored = this.value;
		}

		return String.valueOf(stored);
	}

	public boolean resolveDefault() {
		return this.resolveBoolean(new SystemProperties());
	}

	/**
	 * position -1 makes the first token start at index 0. position equal to length marks the end.
	 */
	private Setting(String text, char delimiter) {
		this.text = text;
		this.position = -1;
		this.length = text.length();
		this.delimiter = delimiter;
	}

	public boolean hasMoreTokens() {
		return this.position < this.length;
	}

	/**
	 * Example "a,,b" with ',' gives "a", "" and "b". A trailing delimiter, as in "a,", gives a
	 * final "". Empty text gives one empty token.
	 */
	public String nextToken() {
		++this.position;
		if (this.position > this.length) {
			throw new NoSuchElementException();
		} else {
			int start = this.position;
			this.position = this.text.indexOf(this.delimiter, start);
			if (this.position == -1) {
				this.position = this.length;
				return this.text.substring(start);
			}
			return this.text.substring(start, this.position);
		}
	}

	/**
	 * Empty source adds nothing. Otherwise the count of parts is the count of separators plus one,
	 * so "a,b," adds "a", "b" and "".
	 */
	public static void splitInto(Collection target, String source, char separator) {
		if (source.length() != 0) {
			int start = 0;

			for (int index = source.indexOf(separator); index != -1; index = source.indexOf(separator, start)) {
				String part = source.substring(start, index);
				target.add(part);
				start = index + 1;
			}

			String last = source.substring(start);
			target.add(last);
		}
	}

	/**
	 * Same splitting, but each part is interned.
	 */
	private static void splitInternedInto(Collection target, String source, char separator) {
		if (source.length() != 0) {
			int start = 0;

			for (int index = source.indexOf(separator); index != -1; index = source.indexOf(separator, start)) {
				String part = source.substring(start, index).intern();
				target.add(part);
				start = index + 1;
			}

			String last = source.substring(start).intern();
			target.add(last);
		}
	}

	/**
	 * With trim, a source made only of whitespace adds nothing, and each part is trimmed: " a , b"
	 * adds "a" and "b". Without trim only an empty source is skipped.
	 */
	public static void splitInto(Collection target, String source, char separator, boolean trim) {
		int start = 0;
		int index = source.indexOf(separator);
		if (trim) {
			if (source.trim().length() <= 0) {
				return;
			}
		} else if (source.length() <= 0) {
			return;
		}

		for (; index != -1; index = source.indexOf(separator, start)) {
			String part = source.substring(start, index);
			if (trim) {
				part = part.trim();
			}

			target.add(part);
			start = index + 1;
		}

		String last = source.substring(start);
		if (trim) {
			last = last.trim();
		}

		target.add(last);
	}

	public static ArrayList splitToList(String source, char separator, boolean trim) {
		ArrayList list = new ArrayList();
		splitInto(list, source, separator, trim);
		return list;
	}

	public static ArrayList splitToList(String source, char separator) {
		ArrayList list = new ArrayList();
		splitInto(list, source, separator);
		return list;
	}

	public static String[] splitToArray(String source, char separator) {
		ArrayList list = splitToList(source, separator);
		String[] result = new String[list.size()];
		list.toArray(result);
		return result;
	}

	private static String[] splitToArray(String source, char separator, boolean trim) {
		ArrayList list = new ArrayList();
		splitInto(list, source, separator, trim);
		String[] result = new String[list.size()];
		list.toArray(result);
		return result;
	}

	/**
	 * Every element must be a String, or the cast throws ClassCastException. The capacity of five
	 * characters per part is only an initial guess.
	 */
	private static String join(Collection parts, char separator) {
		StringBuffer buffer = new StringBuffer(parts.size() * 5);
		Iterator iterator = parts.iterator();

		while (iterator.hasNext()) {
			buffer.append((String) iterator.next());
			if (iterator.hasNext()) {
				buffer.append(separator);
			}
		}

		return buffer.toString();
	}

	/**
	 * The separator goes only between parts. An empty array appends nothing, and null parts are
	 * appended as "null".
	 */
	public static void joinInto(StringBuffer buffer, Object[] parts, char separator) {
		for (int i = 0; i < parts.length; ++i) {
			if (i != 0) {
				buffer.append(separator);
			}

			buffer.append(parts[i]);
		}
	}

	private static String join(Object[] parts, char separator) {
		StringBuffer buffer = new StringBuffer(parts.length * 5);
		joinInto(buffer, parts, separator);
		return buffer.toString();
	}

	/**
	 * Starts text such as "Foo@" followed by the identity hash and " [". appendField then adds "a
	 * = 1, b = 2", and toString closes the bracket.
	 */
	private Setting(Object target) {
		this.builder = new StringBuilder();
		this.builder.append(target.getClass().getSimpleName());
		this.builder.append("@").append(System.identityHashCode(target));
		this.builder.append(" [");
	}

	public void appendField(String fieldName, Object fieldValue) {
		if (this.hasFields) {
			this.builder.append(", ");
		}

		this.builder.append(fieldName).append(" = ").append(fieldValue);
		this.hasFields = true;
	}

	public String toString() {
		// The closing bracket is added to the returned text only, so repeated calls give the same
		// text. Instances not built for formatting have no builder.
		if (this.builder == null) {
			return super.toString();
		}
		return this.builder.toString() + "]";
	}

	public interface Callback {
		void start();

		void finish();

		void close();

		IndexedList getRoot();

		byte getMode();

		int getTimeout();

		BusKind getStore();
	}
}
