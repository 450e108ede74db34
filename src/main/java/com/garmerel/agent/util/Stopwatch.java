package com.garmerel.agent.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

public class Stopwatch {

	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");
	private static StartTime instance = null;
	private String name = null;
	private long startNanos;

	public Stopwatch() {
		reset();
	}

	private Stopwatch(final String name) {
		this.name = name;
		reset();
	}

	private void reset() {
		startNanos = System.nanoTime();
	}

	/**
	 * @return elapsed milliseconds
	 */
	private long elapsedMillis() {
		return (System.nanoTime() - startNanos) / 1000000L;
	}

	/**
	 * @return elapsed microseconds
	 */
	private long elapsedMicros() {
		return (System.nanoTime() - startNanos) / 1000L;
	}

	private double elapsedSeconds() {
		return (System.nanoTime() - startNanos) / 1000000000.0D;
	}

	private int elapsedWholeSeconds() {
		return (int) ((System.nanoTime() - startNanos) / 1000000L / 1000L);
	}

	private String describe() {
		final double elapsed = elapsedSeconds();
		if (name != null) {
			return name + " in " + elapsed + " s";
		}
		return elapsed + " s";
	}

	private String formatRate(final long count) {
		final double elapsed = elapsedSeconds();
		final String rate = DECIMAL_FORMAT.format(count / elapsed);
		if (name != null) {
			return count + " " + name + " in " + elapsed + "s  " + rate + " " + name + "/s";
		}
		return count + " in " + elapsed + "s " + rate + " 1/s";
	}

	/**
	 * @param pattern the pattern
	 * @return the formatted running time, must not be null.
	 */
	private String formatWith(final String pattern) {
		final DecimalFormat format = new DecimalFormat(pattern);
		return format.format(elapsedSeconds());
	}

	/**
	 * returns the result of {@link #describe()}.
	 */
	@Override
	public String toString() {
		return describe();
	}

	private void setName(final String name) {
		this.name = name;
	}

	public synchronized static StartTime getInstance() {
		if (instance == null) {
			instance = new StartTime();
		}
		return instance;
	}

	/**
	 * Reference point in time taken at the first call to {@link #getInstance()}
	 * on the enclosing class.
	 */
	public static class StartTime {

		private long startNanos;
		private long startMillis;

		public StartTime() {
			startNanos = System.nanoTime();
			startMillis = System.currentTimeMillis();
		}

		/**
		 * Returns the current date and time, formatted.
		 */
		@Override
		public String toString() {
			return formatTime(System.nanoTime());
		}

		/**
		 * Formats the date and time at the given {@link System#nanoTime()} value.
		 */
		public final String formatTime(final long nanos) {
			final long diffNanos = nanos - startNanos;
			final long diffMillis = diffNanos / 1000000L;
			final long absoluteMillis = startMillis + diffMillis;
			final Date date = new Date(absoluteMillis);
			final DateFormat format = CommandBuilder.getDateFormat();
			return format.format(date);
		}
	}
}
