/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.garmerel.agent.util;

class ProcessClassMarker {
}
