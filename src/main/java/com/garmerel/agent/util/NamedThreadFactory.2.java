package com.garmerel.agent.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

	private ThreadGroup group;
	private AtomicInteger counter = new AtomicInteger(1);
	private String prefix;
	private int priority;
	private boolean daemon;

	public NamedThreadFactory(final String prefix) {
		this(prefix, Thread.NORM_PRIORITY, false);
	}

	public NamedThreadFactory(final String prefix, final int priority, final boolean daemon) {
		group = Thread.currentThread().getThreadGroup();
		this.prefix = prefix + "-thread-";
		this.priority = priority;
		this.daemon = daemon;
	}

	@Override
	public Thread newThread(final Runnable run) {
		final Thread thread = new Thread(group, run, prefix + counter.getAndIncrement(), 0);
		if (thread.isDaemon() != daemon) {
			thread.setDaemon(daemon);
		}
		if (thread.getPriority() != priority) {
			thread.setPriority(priority);
		}
		return thread;
	}
}
