package com.garmerel.agent.util;

/**
 * The name defaults to the simple class name. A response counts as an error only where a subclass
 * overrides isNegative.
 */
public abstract class TelegramBase implements NamedResponse {

    @Override
    public java.lang.String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean isNegative() {
        return false;
    }

    @Override
    public final NamedResponse asNamedResponse() {
        return this;
    }
}
