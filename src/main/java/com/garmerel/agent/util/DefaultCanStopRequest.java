/*
 * Stop request fixed to the same bus connection value, -128, that CanStopRequest's no-argument
 * constructor uses.
 */
package com.garmerel.agent.util;

public class DefaultCanStopRequest extends CanStopRequest {

    public DefaultCanStopRequest() {
        super((short) -128);
    }

}
