package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Frame list.
 */
public class FrameList extends ArrayList {

    public FrameList() {
        super();
    }

    private FrameList(final int initial) {
        super(initial);
    }

    /**
     * Gets the last match by source address.
     *
     * @param source Source address of the response frame to be looked for
     * @return response frame, null if not found
     */
    public final DiagFrame findBySource(final byte source) {
        // No early exit, so the last matching frame wins.
        DiagFrame result = null;
        // Raw list: any element that is not a DiagFrame throws ClassCastException here.
        for (final DiagFrame frame : (Iterable<DiagFrame>) this) {
            if (frame.getSource() == source) {
                result = frame;
            }
        }
        return result;
    }

    /**
     * Gets a list of all source addresses for received frames in set.
     *
     * @return Set of source addresses, empty if list is empty
     */
    public final Set getSources() {
        final HashSet result = new HashSet();
        for (final DiagFrame frame : (Iterable<DiagFrame>) this) {
            // Sources are autoboxed to Byte, so lookups in this set must use Byte, not Integer.
            result.add(frame.getSource());
        }
        return result;
    }

}
