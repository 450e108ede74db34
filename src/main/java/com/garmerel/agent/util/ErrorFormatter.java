/*
 * Runs a port listener whose worker pool, sized by the forward's worker count, serves the local
 * port through a forwarding handler, and turns a throwable's stack trace into a string.
 */
package com.garmerel.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorFormatter{

    private PortListener portListener;

    public ErrorFormatter(PortForward forward) {
        ForwardingHandler listener = new ForwardingHandler(forward);
        WorkerPool pool = new WorkerPool(forward.getLocalPort(), listener,  forward.getWorkers());
        this.portListener = new PortListener(pool);
    }

    public final void start() {
        this.portListener.start();
    }

    public final void stop() {
        this.portListener.stop();
    }

    /**
     * Leaves the listener null, so start and stop need the PortForward constructor.
     */
    public ErrorFormatter() {}

    public static String stackTraceOf(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(
                    writer, true));
        return writer.getBuffer().toString();
    }
}
