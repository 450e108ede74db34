/*
 * Estimates the remaining time of a job from the share of work done and the time since
 * construction or the last restart. The total is set at construction, progress is reported with
 * increment or advance, and toString renders the estimate as "h:mm:ss" after the prefix.
 */
package com.garmerel.agent.util;

/**
 * A class that measure the resting time based on the given times.
 */
public class ProgressTimer
{
	private static final String DEFAULT_PREFIX = "ResTime: ";

	private String prefix = DEFAULT_PREFIX;

	private int total = 0;

	private int done = 0;

	private long startTime;

	private ProgressTimer(final int total)
	{
		this(DEFAULT_PREFIX, total);
	}

	private ProgressTimer(String prefix, int total)
	{
		this.prefix = prefix;
		this.total = total;
		this.startTime = System.currentTimeMillis();
	}

	public final void restart()
	{
		this.startTime = System.currentTimeMillis();
	}

    public String toString()
	{
		// Without a positive total and some progress there is no basis for an estimate, so an
		// empty string is returned.
		if (this.total <= 0 || this.done <= 0)
			return "";

		long current = System.currentTimeMillis();

		long elapsedTime = current - this.startTime;

		// Remaining time is elapsed time times (total/done - 1): 25 of 100 done after 60 s gives 3
		// * 60 s, or 0:03:00.
		double restTime = ((double) this.total / (double) this.done) - 1;
		long restTimeMillis = (long) (restTime * elapsedTime);

		long hours = restTimeMillis / (1000 * 60 * 60);
		long minutes = (restTimeMillis - (hours * 1000 * 60 * 60)) / (1000 * 60);
		long seconds = (restTimeMillis - (minutes * 1000 * 60) - (hours * 1000 * 60 * 60)) / 1000;
		long millis = (restTimeMillis - (seconds * 1000) - (minutes * 1000 * 60) - (hours * 1000 * 60 * 60));
		// Leftover milliseconds above 500 round the seconds up, and a resulting 60 seconds carries
		// into the minutes.
		if (millis > 500)
		{
			seconds++;
		}
		if (seconds > 59)
		{
			minutes++;
			seconds = seconds - 60;
		}

		StringBuilder sb = new StringBuilder(32);
		sb.append(this.prefix);

		append(sb, hours);
		sb.append(':');

		if (minutes < 10)
			sb.append('0');

		append(sb, minutes);
		sb.append(':');

		if (seconds < 10)
			sb.append('0');

		append(sb, seconds);

		return sb.toString();
	}

    private static void append(final StringBuilder s, long val)
    {
        s.append(val);
    }

    public final void increment()
	{
		this.done++;
	}

	public final void advance(int x)
	{
		this.done += x;
	}


    public final int getDone()
	{
		return this.done;
	}

	public final int getTotal()
	{
		return this.total;
	}

	public final String toFraction()
	{
		return this.done + "/" + this.total;
	}

	public final void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}
}
