/*
 * Pairs one channel definition with a numeric reading. value is a primitive double, so it reads
 * 0.0 until set.
 */
package com.garmerel.data;

public class ChannelValue {

    private ChannelDefinition channel;
    private double value;

    public ChannelDefinition getChannel() {
        return channel;
    }

    public void setChannel(ChannelDefinition channel) {
        this.channel = channel;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
