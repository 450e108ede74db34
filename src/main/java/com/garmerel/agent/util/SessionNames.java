/*
 * Singleton that, when the class is initialized, reads sessions.txt into a map from session code
 * text to name. Only lines with exactly two comma-separated fields are kept; all other lines are
 * skipped without error. The keys are strings, so a lookup must match the code text exactly,
 * including case.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SessionNames {

    private static final SessionNames instance = new SessionNames();

    private Map namesByCode = new HashMap();

    private SessionNames() {
        InputStream in = getClass().getResourceAsStream("sessions.txt");
        if (in == null) {
            throw new RuntimeException("Ressource sessions.txt not found");
        }

        try {
            List lines = FileScanner.readAllLines(in); 
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                String line = (String) (it.next());
                String[] entry = line.split(",");
                if (entry.length != 2) {
                    continue;
                }
                namesByCode.put(entry[0], entry[1]);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String lookup(String sessionCode) {
        return (String) namesByCode.get(sessionCode);
    }

    public static String nameOf(String sessionCode) {
        return (String) instance.namesByCode.get(sessionCode);
    }

    /**
     * Pads to four lowercase digits, so 0x1f becomes "001f". A value above 0xFFFF, or any negative
     * value, gives more than four hex digits, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    private static String toHexWord(int x) {
        String value = Integer.toHexString(x);
        return "0000".substring(value.length()) + value;
    }

}
