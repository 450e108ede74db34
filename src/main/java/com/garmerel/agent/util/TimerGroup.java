/*
 * Holds 256 ResponseTimers, one for each channel byte, plus one global deadline over all of them.
 * Callers start one channel or all of them, report pending replies and answers per channel, and
 * ask whether one channel or any channel still waits. A channel counts as waiting only while the
 * global deadline hasn't passed. The Sync variants also push every other channel's deadline later.
 * The synchronized methods lock the group, the same lock TimeoutTask takes.
 */
package com.garmerel.agent.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class TimerGroup {

	private static Log log = LogFactory.getLog(TimerGroup.class);

	private static long NANOS_PER_MILLI = 1000000L;
	/**
	 * P2 of 50 ms and P2* of 5000 ms, used for each channel until setChannelParams sets others.
	 */
	static final TimingParams DEFAULT_PARAMS = new TimingParams(50, 5000);
	private static Stopwatch.StartTime startTimeRef;

	static {
		Stopwatch.getInstance();
	}

	private long globalDeadline = Long.MAX_VALUE;
	/**
	 * Indexed by channel & 255, so negative bytes land at 128-255; for example, (byte) 0xF4 is
	 * index 244.
	 */
	private ResponseTimer[] channels = new ResponseTimer[256];
	private final int baseTimeout;

	TimerGroup(int baseTimeout) {
		this.baseTimeout = baseTimeout;

		for (int i = 0; i < this.channels.length; ++i) {
			// Each timer gets baseTimeout as its offset, which is added to every timeout it
			// computes.
			this.channels[i] = new ResponseTimer((byte) i, baseTimeout);
		}

	}

	final synchronized void setChannelParams(byte channelId, TimingParams params) {
		this.channels[channelId & 255].setParams(params);
	}

	final synchronized void startChannel(byte channelId, long nanoTime, int startDelayMillis, int globalTimeout) {
		// Each channel start resets the global deadline. For example, a globalTimeout of 1000 with
		// a baseTimeout of 200 puts it 1200 ms after nanoTime.
		this.globalDeadline = nanoTime + this.globalTimeout(globalTimeout);
		this.channels[channelId & 255].startWithDelay(nanoTime, startDelayMillis);
	}

	final synchronized void startAll(long nanoTime, int unused) {
		// Starting all channels fixes the global window at 10000 ms plus baseTimeout.
		this.globalDeadline = nanoTime + this.globalTimeout(10000);
		ResponseTimer[] timers = this.channels;
		int length = timers.length;

		for (int idx = 0; idx < length; ++idx) {
			ResponseTimer timer = timers[idx];
			timer.start(nanoTime);
		}

	}

	final synchronized void markChannelPending(byte channel, long nanoTime) {
		this.channels[channel & 255].markPending(nanoTime);
	}

	final synchronized void markPendingAndSync(byte channel, long nanoTime) {
		this.channels[channel & 255].markPending(nanoTime);
		this.extendOthers(channel, nanoTime);
	}

	final synchronized int acknowledgeChannel(byte channel, long nanoTime) {
		return this.channels[channel & 255].acknowledge(nanoTime);
	}

	final synchronized int acknowledgeAndSync(byte channel, long nanoTime) {
		int result = this.channels[channel & 255].acknowledge(nanoTime);
		this.extendOthers(channel, nanoTime);
		return result;
	}

	final synchronized boolean isChannelPending(byte channel, long nanoTime) {
		// Uses the non-short-circuit &, so isPendingAt always runs and can reset an expired timer
		// even after the global deadline.
		return this.channels[channel & 255].isPendingAt(nanoTime) & !this.isGlobalExpired(nanoTime);
	}

	private void extendOthers(byte channel, long nanoTime) {
		for (int idx = 0; idx < this.channels.length; ++idx) {
			byte val = (byte) idx;
			// Compared as bytes, so only the index of the reporting channel itself is skipped.
			if (val != channel) {
				this.channels[idx].extend(nanoTime);
			}
		}
	}

	final synchronized boolean isAnyPending(long nanoTime) {
		boolean pending = false;
		ResponseTimer[] timers = this.channels;
		int length = timers.length;

		for (int idx = 0; idx < length; ++idx) {
			ResponseTimer timer = timers[idx];
			// Uses |= with no early exit, so every timer is checked and each expired one is reset.
			pending |= timer.isPendingAt(nanoTime);
		}

		boolean isGlobalExpired = this.isGlobalExpired(nanoTime);
		if (pending && !isGlobalExpired) {
			return true;
		}
		
		return false;
	}

	private boolean isGlobalExpired(long nanoTime) {
		// Before any start the deadline is Long.MAX_VALUE, which never counts as expired.
		return this.globalDeadline < Long.MAX_VALUE && nanoTime > this.globalDeadline;
	}

	private long globalTimeout(int millis) {
		return (long) (millis + this.baseTimeout) * NANOS_PER_MILLI;
	}
}
