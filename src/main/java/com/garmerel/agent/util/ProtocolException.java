/*
 * Unchecked exception for protocol handling errors, so callers need not declare it; it can carry
 * the underlying cause.
 */
package com.garmerel.agent.util;

/** Thrown in various protocol handling functions. */
public class ProtocolException extends RuntimeException {

    public ProtocolException(final String message) {
        super(message);
    }

    public ProtocolException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
