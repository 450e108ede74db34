package com.garmerel.agent.util;

/**
 * Checks every channel at once through isAnyExpired.
 */
class GlobalTimeoutTask extends TimeoutTask {
	public GlobalTimeoutTask(TimerGroup timers, ResponseWaiter listener) {
		super(timers, listener);
	}

	@Override
	protected final boolean isExpired(long now) {
		return this.timers.isAnyExpired(now);
	}
}
