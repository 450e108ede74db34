/*
 * Download result that reports an error before the download starts, with an empty message.
 */
package com.garmerel.agent.util;

import com.garmerel.data.DownloadDone;

public class BlankErrorDone extends DownloadDone {

    public BlankErrorDone() {}

    @Override
    public String getMsg() {
        return "";
    }

    @Override
    public DownloadDone.Status getStatus() {
        return Status.ERROR_BEFORE_START;
    }
}
