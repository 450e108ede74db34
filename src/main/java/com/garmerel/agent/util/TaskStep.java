package com.garmerel.agent.util;

/**
 * Code, label and limit are fixed at construction; only progress changes, and it starts at 0.
 */
public class TaskStep implements Record {

    private final int code;
    private final String label;
    private final int limit;
    private int progress;

    public TaskStep(int code, String label, int limit) {
        this.code = code;
        this.label = label;
        this.limit = limit;
    }

    @Override
    public final int getCode() {
        return this.code;
    }

    @Override
    public final int getLimit() {
        return this.limit;
    }

    @Override
    public final String getLabel() {
        return this.label;
    }

    @Override
    public final int getProgress() {
        return this.progress;
    }

    @Override
    public final void setProgress(int record) {
        this.progress = record;
    }
}
