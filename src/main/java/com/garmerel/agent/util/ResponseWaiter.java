/*
 * Lets one thread wait for replies to a request while other threads add frames and wake it. start
 * resets the buffer and takes the lock. await then waits for up to twice waitMillis and unlocks.
 * The thread that called start must also call await or release, because it alone holds the lock.
 */
package com.garmerel.agent.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class ResponseWaiter {

	private volatile boolean running = false;
	private volatile int tag;
	private volatile FrameList buffer = null;
	private final Lock lock = new ReentrantLock();
	private final Condition condition = lock.newCondition();
	private int waitMillis;

	public ResponseWaiter() {
	}

	final void start(int tag, int waitMillis) {
		this.buffer = new FrameList();
		this.tag = tag;

		this.running = true;
		this.lock.lock();
		this.waitMillis = waitMillis;
	}

	final void signal() {
		this.running = false;

		// signal blocks until the waiter is inside await, so a wake-up can't be lost before the
		// wait begins.
		this.lock.lock();
		this.condition.signal();
		this.lock.unlock();
	}

	final boolean isRunning() {
		return this.running;
	}

	final void await() throws InterruptedException {
		try {
			// Returns on timeout as well as on signal; either way, the finally block releases the
			// lock taken in start.
			this.condition.await(2 * this.waitMillis, TimeUnit.MILLISECONDS);
		} finally {
			release();
		}
	}

	final void release() {
		this.running = false;

		this.lock.unlock();
	}

	final int getTag() {
		return this.tag;
	}

	final PendingBytesFrame peekFirst() {
		if (this.buffer.size() == 0) {
			return null;
		} else {
			return (PendingBytesFrame) this.buffer.get(0);
		}
	}

	final FrameList getBuffer() {
		return this.buffer;
	}

	final void addFrame(byte[] frame, int pendingCount) {
		buffer.add(new PendingBytesFrame(frame, pendingCount));
	}

}
