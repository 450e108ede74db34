/*
 * Timer task that signals its ResponseWaiter once the subclass reports nothing pending. It locks
 * on the TimerGroup, the same lock the group's methods use, so a run and a cancel can't
 * interleave.
 */
package com.garmerel.agent.util;

import java.util.TimerTask;

abstract class TimeoutTask extends TimerTask {
	protected final TimerGroup timers;
	private final ResponseWaiter listener;
	private boolean cancelled;

	protected TimeoutTask(TimerGroup timers, ResponseWaiter listener) {
		this.timers = timers;
		this.listener = listener;
	}

	@Override
	public void run() {
		synchronized (timers) {
			// Checked under the same lock cancel takes, so a run that was already queued does
			// nothing once cancel has returned.
			if (!cancelled) {
				long now = System.nanoTime();
				boolean pending = isPending(now);
				if (!pending) {
					listener.signal();
				}

			}
		}
	}

	protected abstract boolean isPending(long now);

	@Override
	public boolean cancel() {
		synchronized (timers) {
			cancelled = true;
			return super.cancel();
		}
	}

}
