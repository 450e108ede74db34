package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects every reported message in one list, in arrival order, whatever its severity. Only error
 * sets the flag behind hasErrors, and nothing clears it, so one error keeps hasErrors true for the
 * collector's lifetime.
 */
public class MessageCollector implements ReportSink {

    private List messages;

    private boolean errorReported;

    public MessageCollector() {
        super();
        this.messages = new ArrayList();
        this.errorReported = false;
    }

    @Override
    public final void error(java.lang.String message) {
        this.messages.add(message);
        this.errorReported = true;
    }

    @Override
    public final void warning(java.lang.String message) {
        this.messages.add(message);
    }

    @Override
    public final void info(java.lang.String message) {
        this.messages.add(message);
    }

    @Override
    public java.lang.String toString() {
        return this.messages.toString();
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up in later reads and
     * in toString.
     */
    public final List getMessages() {
        return (this.messages);
    }

    public final boolean hasErrors() {
        return (this.errorReported);
    }
}
