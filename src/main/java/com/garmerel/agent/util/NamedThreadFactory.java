package com.garmerel.agent.util;

import java.util.concurrent.ThreadFactory;

final class NamedThreadFactory implements ThreadFactory {
    
    private ThreadFactory delegate;
    private String prefix;
    
    NamedThreadFactory(ThreadFactory delegate, String baseName) {
        this.delegate = delegate;
        this.prefix = baseName;
    }

    @Override
    public final Thread newThread(Runnable task) {
        // The prefix goes in front of the delegate's name: with the default factory this gives
        // names like "io_pool-1-thread-3".
        Thread thread = delegate.newThread(task);
        String name = thread.getName();
        thread.setName(prefix + "_" + name);
        return thread;
    }
}
