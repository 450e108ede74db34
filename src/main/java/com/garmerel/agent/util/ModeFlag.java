/*
 * Keeps the codes 1 and 2 in a shared array and hands callers a clone, so they cannot change the
 * original. The constructor ignores its arguments.
 */
package com.garmerel.agent.util;

public final class ModeFlag {

    private static int first = 1;
    private static int second = 2;
    private static final int[] codes = new int[]{first, second};

    private static int[] copyCodes() {
        return codes.clone();
    }

    private ModeFlag(String name, int ordinal) {
    }
}
