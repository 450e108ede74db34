package com.garmerel.agent.util;

/**
 * Port-forward entry: code is the local port, label the remote host, limit the remote port and
 * progress the number of worker threads.
 */
public interface Record {

    int getCode();

    int getLimit();

    String getLabel();

    int getProgress();

    void setProgress(int value);
}
