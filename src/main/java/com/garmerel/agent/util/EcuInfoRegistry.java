/*
 * Singleton that, when the class is initialized, reads ecuinfos.txt (resolved relative to this
 * class's package) and maps each EcuInfo2 id to its entry. A missing resource or a read error
 * throws during static initialization, so the class cannot be used afterwards. If two lines share
 * an id, the later line replaces the earlier one.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class EcuInfoRegistry {

    private static final EcuInfoRegistry instance = new EcuInfoRegistry();

    private Map byId = new HashMap();

    private EcuInfoRegistry() {
        InputStream in = this.getClass().getResourceAsStream("ecuinfos.txt");
        if (in == null) {
            throw new RuntimeException("Ressource ecuinfos.txt not found");
        }
        try {
            List lines = FileScanner.readAllLines(in);
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                String line = (String) (it.next());
                EcuInfo2 entry = EcuInfo2.parse(line);
                // The byte id is autoboxed to a Byte key, and the lookups below box their byte
                // argument the same way, so the keys match.
                byId.put(entry.getId(), entry);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private EcuInfo2 lookup(byte index) {
        return (EcuInfo2) byId.get(index);
    }

    private static EcuInfo2 lookupShared(byte index) {
        return (EcuInfo2) EcuInfoRegistry.instance.byId.get(index);
    }

}
