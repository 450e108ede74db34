/*
 * Timeout task whose pending check asks the shared TimerGroup about one channel only, which also
 * fails once the group's global deadline has passed.
 */
package com.garmerel.agent.util;

class ChannelTimeoutTask extends TimeoutTask {
	private final byte channel;

	public ChannelTimeoutTask(TimerGroup timers, ResponseWaiter listener, byte channel) {
		super(timers, listener);

		this.channel = channel;
	}

	@Override
	protected final boolean isPending(long now) {
		return this.timers.isChannelPending(this.channel, now);
	}

}
