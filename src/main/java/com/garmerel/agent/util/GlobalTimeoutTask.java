package com.garmerel.agent.util;

/**
 * Checks every channel at once through isAnyPending.
 */
class GlobalTimeoutTask extends TimeoutTask {
	public GlobalTimeoutTask(TimerGroup timers, ResponseWaiter listener) {
		super(timers, listener);
	}

	@Override
	protected final boolean isPending(long now) {
		return this.timers.isAnyPending(now);
	}
}
