/*
 * Tracks the response deadline for one channel in nanoseconds, with Long.MAX_VALUE meaning idle. A
 * start sets the deadline from P2 or from a given delay, plus the offset. markPending moves the
 * deadline to P2* plus the offset and counts the pending replies. Acknowledge, or a check made
 * after the deadline, returns the timer to idle. TimerGroup keeps one timer per channel and calls
 * it only from its synchronized methods.
 */
package com.garmerel.agent.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResponseTimer {

	private static Log log = LogFactory.getLog(ResponseTimer.class);

	private static Stopwatch.StartTime startTimeRef;

	static {
		Stopwatch.getInstance();
	}

	private TimingParams params = TimerGroup.DEFAULT_PARAMS;
	private final String prefix;
	private final int offset;
	/**
	 * Long.MAX_VALUE means no wait is running, and every check tests for it before comparing
	 * times.
	 */
	private long deadline = Long.MAX_VALUE;
	private int count = 0;
	private boolean armed = false;
	private long startTime = -1L;
	private long responseTime = -1L;
	/**
	 * Set to 1 when idle, 2 after startWithDelay, 4 after start and 3 after a pending reply.
	 */
	private int state = 1;

	public ResponseTimer(byte channel, int offset) {
		this.prefix = "[" + HexUtil.byteToHex(channel) + "] ";
		this.offset = offset;
	}

	/**
	 * A negative delay falls back to P2. For example, a delay of 100 with an offset of 20 puts the
	 * deadline 120 ms after nanoTime.
	 */
	final void startWithDelay(long nanoTime, int startDelayMillis) {
		this.startTime = nanoTime;
		this.responseTime = -1L;
		this.state = 2;
		this.count = 0;
		this.deadline = this.startTime + this.computeTimeout(startDelayMillis);
	}

	final void start(long nanoTime) {
		this.startTime = nanoTime;
		this.responseTime = -1L;
		this.state = 4;
		this.count = 0;
		// With the default params and an offset of 0, the deadline lands 50 ms after nanoTime.
		this.deadline = this.startTime + this.getTimeout();
	}

	/**
	 * A response-pending reply after the deadline resets to idle; otherwise the deadline becomes P2*
	 * plus offset from now (5 s with the defaults and offset 0) and count rises.
	 */
	final void markPending(long nanoTime) {
		this.armed = true;
		if (this.deadline < Long.MAX_VALUE) {
			if (nanoTime > this.deadline) {
				this.reset();
			} else {
				this.responseTime = nanoTime;
				this.state = 3;
				this.deadline = nanoTime
						+ (long) (this.params.getP2Star() + this.offset) * 1000000L;
				++this.count;
			}
		}
	}

	/**
	 * Returns how many response-pending replies came since start, or -1 when idle or late; a timely call returns
	 * the timer to idle.
	 */
	final int acknowledge(long nanoTime) {
		this.armed = true;
		int result = -1;
		if (this.deadline < Long.MAX_VALUE) {
			if (nanoTime > this.deadline) {
				this.reset();
			} else {
				this.state = 1;
				this.deadline = Long.MAX_VALUE;
				result = this.count;
			}
		}

		return result;
	}

	/**
	 * A check made after the deadline also resets the timer to idle, so later calls see it as not
	 * pending as well.
	 */
	final boolean isPendingAt(long nanoTime) {
		boolean pending = this.deadline < Long.MAX_VALUE;
		if (pending && nanoTime > this.deadline) {
			this.reset();
			pending = false;
		}

		return pending;
	}

	private void reset() {
		this.state = 1;
		this.responseTime = -1L;
		this.deadline = Long.MAX_VALUE;
	}

	/**
	 * Passing null restores DEFAULT_PARAMS, which is P2 50 and P2* 5000.
	 */
	final void setParams(TimingParams params) {
		if (params != null) {
			this.params = params;
		} else {
			this.params = TimerGroup.DEFAULT_PARAMS;
		}
	}

	/**
	 * Only a running timer is changed, and its deadline only ever moves later: it becomes the
	 * later of now plus the P2 timeout and the current deadline.
	 */
	final void extend(long nanoTime) {
		if (this.deadline < Long.MAX_VALUE) {
			this.deadline = java.lang.Math.max(nanoTime + this.getTimeout(), this.deadline);
		}

	}

	private long computeTimeout(int millis) {
		if (millis < 0) {
			millis = this.params.getP2();
		}

		// The sum is widened to long before it is multiplied by 1,000,000, so large millisecond
		// values don't overflow int.
		return (long) (millis + this.offset) * 1000000L;
	}

	private long getTimeout() {
		return this.computeTimeout(this.params.getP2());
	}

	/**
	 * Computes the same value markPending works out inline.
	 */
	private long getRetryTimeout() {
		return (long) (this.params.getP2Star() + this.offset) * 1000000L;
	}
}
