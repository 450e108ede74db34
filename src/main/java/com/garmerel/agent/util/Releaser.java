/*
 * Executes an object if it is an Action; null and any other object are ignored.
 */
package com.garmerel.agent.util;

public final class Releaser {

    public static void release(Object object) {
        if (object != null) {
            if (object instanceof Action) {
                ((Action) object).execute();
            }
        }
    }
}
