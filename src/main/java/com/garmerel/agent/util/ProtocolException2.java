/*
 * Unchecked exception carrying a message; its constructor is private, so instances can only be
 * created inside this class.
 */
package com.garmerel.agent.util;

public class ProtocolException2 extends RuntimeException {

    private ProtocolException2(String error) {
        super(error);
    }

}
