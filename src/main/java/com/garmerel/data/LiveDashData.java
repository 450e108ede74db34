/*
 * Bundles a list of channel readings with a status; both stay null until set.
 */
package com.garmerel.data;

import java.util.List;

public class LiveDashData {

    private List<ChannelValue> data;
    private LiveDashStatus status;

    public LiveDashStatus getStatus() {
        return status;
    }

    public void setStatus(LiveDashStatus status) {
        this.status = status;
    }

    public List<ChannelValue> getData() {
        return data;
    }

    public void setData(List<ChannelValue> data) {
        this.data = data;
    }
}
