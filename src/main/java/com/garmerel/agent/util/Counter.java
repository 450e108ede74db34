/*
 * Wraps an int that callers raise with increment() or add(). Equality and hash code follow the
 * current value, and the field changes without synchronization.
 */
package com.garmerel.agent.util;

/**
 * A mutable counter.
 *
 */
public final class Counter {

    private int value = 0;

    public final void increment() {
        value++;
    }

    private void decrement() {
        value--;
    }

    private int getValue() {
        return value;
    }

    private void setValue(final int value) {
        this.value = value;
    }

    public final void add(final int added) {
        value += added;
    }

    private void addCounter(final Counter added) {
        value += added.value;
    }

    @Override
    public final boolean equals(final Object o) {
        // Equality is based on a mutable value, so a Counter used as a hash key can no longer be
        // found once it changes.
        return (o instanceof Counter && ((Counter) o).value == value);
    }

    @Override
    public final int hashCode() {
        return value;
    }

    @Override
    public final String toString() {
        return Integer.toString(value);
    }

    public final Integer getBoxedValue() {
        return value;
    }

}
