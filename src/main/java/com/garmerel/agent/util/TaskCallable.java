/*
 * Adapts a Transformer and its single argument into a Callable, so an executor can run
 * task.transform(arg) and return the result.
 */
package com.garmerel.agent.util;

import java.util.concurrent.Callable;

final class TaskCallable implements Callable {
    private Transformer task;
    private Object arg;

    TaskCallable(Transformer task, Object arg) {
        this.task = task;
        this.arg = arg;
    }

    @Override
    public final Object call() throws Exception {
        return task.transform(arg);
    }
}
