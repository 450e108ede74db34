/*
 * Declares a package-private class with no declared members.
 */
package com.garmerel.agent.util;

class EmptyMarker {
}
