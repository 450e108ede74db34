/*
 * Lazily created singleton mapping a code byte to a name, parsed from lines of the form
 * "hexCode,name". getInstance is synchronized, so concurrent first calls still build exactly one
 * instance.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ResponseNames {

    private final Map namesByCode = new HashMap();

    private static ResponseNames instance;

    public synchronized static ResponseNames getInstance(){
        if (instance == null)
            instance = new ResponseNames();
        return instance;
    }

    private ResponseNames() {
        InputStream in = this.getClass().getResourceAsStream("");
        try {
            // A line without a comma throws ArrayIndexOutOfBoundsException, and a read error is
            // rethrown unchecked, leaving instance null so the next getInstance tries again.
            List lines = FileScanner.readAllLines(in);
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                String value = (String) (it.next());
                String[] entry = value.split(",");
                // The cast keeps the low byte, and the map key is the boxed Byte that the lookups
                // also use.
                byte code = (byte) Integer.parseInt(entry[0], 16);
                String name = entry[1];
                namesByCode.put(code, name);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String lookup(byte code) {
        return (String) namesByCode.get(code);
    }

    /**
     * An unknown code does not throw: StringBuilder appends the text "null" after " - ".
     */
    private String describe(byte code) {
        return new StringBuilder()
                .append(HexUtil.byteToHex(code))
                .append(" - ")
                .append((String) namesByCode.get(code))
                .toString();
    }

    /**
     * Returns the same text as describe.
     */
    public final String format(byte code) {
        return new StringBuilder("").append(this.describe(code)).toString();
    }
}
