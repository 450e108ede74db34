/*
 * Download result that fails before starting and carries a fixed message saying OBD Lock is
 * unavailable and to contact Tech Support.
 */
package com.garmerel.agent.util;

import com.garmerel.data.DownloadDone;

public class ObdLockUnavailableDone extends DownloadDone {
    public ObdLockUnavailableDone() {}

    @Override
    public String getMsg() {
        return
                "OBD Lock is not available for your vehicle's software at this time. "
                        + "Please contact Tech Support for assistance.";
    }

    @Override
    public DownloadDone.Status getStatus() {
        return Status.ERROR_BEFORE_START;
    }
}
