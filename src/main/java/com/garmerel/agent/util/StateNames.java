/*
 * Singleton that, when the class is initialized, reads states.txt. A line with two fields maps its
 * key to one name; a line with three fields maps its key to a pair of names chosen by bus kind;
 * lines with any other count are skipped. Lookups resolve either form to a single name.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StateNames {

    private static final StateNames instance = new StateNames();

    private Map statesByName = new HashMap();

    private StateNames() {
        InputStream in = this.getClass().getResourceAsStream("states.txt");
        if (in == null) {
            throw new RuntimeException("Ressource states.txt not found");
        }
        try {
            List lines = FileScanner.readAllLines(in);
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                String line = (String) (it.next());
                String[] entry = line.split(",");
                if (entry.length == 2) {
                    statesByName.put(entry[0], entry[1]);
                } else if (entry.length == 3) {
                    // A later line with the same key replaces the earlier value, even if it
                    // switches between the single and the paired form.
                    statesByName.put(entry[0], new String[]{entry[1], entry[2]}); 
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String lookup(String key, BusKind busKind) {
        Object value = statesByName.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        } else {
            // For the line "X,a,b", a null bus kind or L6 gives "a" and any other kind gives "b".
            // A single-name entry ignores the bus kind.
            if (busKind != null && busKind != BusKind.L6) {
                return ((String[])value)[1];
            } else {
                return ((String[])value)[0];
            }
        }
    }

    /**
     * HashMap.keySet is a live view, so removing keys through it also removes entries from the
     * map.
     */
    private static Set allKeys() {
        return instance.statesByName.keySet();
    }

    /**
     * Passing null as the bus kind selects the first name of a pair.
     */
    private static String nameOf(String key) {
        return instance.lookup(key, null);
    }

    private static String nameFor(String key, BusKind busKind) {
        return instance.lookup(key, busKind);
    }

}
