/*
 * Provides two ThreadFactory implementations for executors. NamedThreadFactory decorates another
 * factory by prefixing the name that factory gave each thread. PoolThreadFactory builds its
 * threads itself, with a sequential name, a fixed priority and daemon flag, in the thread group of
 * whichever thread created the factory.
 */
package com.garmerel.agent.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
    
    private ThreadFactory delegate;
    private String prefix;
    
    NamedThreadFactory(ThreadFactory delegate, String baseName) {
        this.delegate = delegate;
        this.prefix = baseName;
    }

    @Override
    public final Thread newThread(Runnable task) {
        Thread thread = delegate.newThread(task);
        String name = thread.getName();
        // With prefix "io" and delegate name "pool-1-thread-3", the result is
        // "io_pool-1-thread-3".
        thread.setName(prefix + "_" + name);
        return thread;
    }
}

class PoolThreadFactory implements ThreadFactory {

	private ThreadGroup group;
	private AtomicInteger counter = new AtomicInteger(1);
	private String prefix;
	private int priority;
	private boolean daemon;

	public PoolThreadFactory(final String prefix) {
		this(prefix, Thread.NORM_PRIORITY, false);
	}

	public PoolThreadFactory(final String prefix, final int priority, final boolean daemon) {
		group = Thread.currentThread().getThreadGroup();
		this.prefix = prefix + "-thread-";
		this.priority = priority;
		this.daemon = daemon;
	}

	@Override
	public Thread newThread(final Runnable run) {
		// Names run prefix-thread-1, prefix-thread-2 and so on, and the atomic counter keeps them
		// unique under concurrent calls. A stack size of 0 lets the JVM choose.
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
