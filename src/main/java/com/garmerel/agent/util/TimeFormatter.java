/*
 * Turns the gap between two instants into an HH:mm:ss string by formatting the millisecond
 * difference as a time of day. One formatter is shared by every call.
 */
package com.garmerel.agent.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class TimeFormatter {

	public TimeFormatter() {
		super();
	}
	private static final DateFormat timeOfDayFormat = createTimeOfDayFormat();
	private static DateFormat createTimeOfDayFormat() {
		DateFormat result = new SimpleDateFormat("HH:mm:ss");
		// GMT makes a difference of 0 print as 00:00:00 whatever the default zone. Gaps of a day
		// or more wrap, so 90,000,000 ms (25 hours) prints 01:00:00.
		result.setTimeZone(TimeZone.getTimeZone("GMT"));
		return result;
	}
	private static String formatInterval(final Date start, final Date end) {
		final long offset = start.getTime();
		long deltaValue = end.getTime() - offset;
		return formatTimeOfDay(deltaValue);
	}
	private static String formatInterval(final long start, final long end) {
		long deltaValue = end - start;
		return formatTimeOfDay(deltaValue);
	}
	private static String formatTimeOfDay(final long millis) {
		final Date timeOfDay = new Date(millis);
		return timeOfDayFormat.format(timeOfDay);
	}
}
