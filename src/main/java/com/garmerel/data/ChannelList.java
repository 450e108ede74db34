/*
 * Wraps a list of channel definitions so the list travels as one object.
 */
package com.garmerel.data;

import java.util.List;

public class ChannelList {

    private List<ChannelDefinition> channels;

    public List<ChannelDefinition> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelDefinition> channels) {
        this.channels = channels;
    }
}
