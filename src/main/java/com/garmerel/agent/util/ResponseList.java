/*
 * Holds EcuInfo entries; findEcu returns the first one the predicate accepts, the first entry when
 * the predicate is null, and null when nothing matches or the list is empty.
 */
package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.Iterator;

public class ResponseList extends ArrayList<EcuInfo> implements EcuList {
    @Override
    public final EcuInfo findEcu(Predicate matcher) {
        EcuInfo ret = null;
        for (Iterator iterator = this.iterator(); iterator.hasNext(); ) {
            EcuInfo ecu = (EcuInfo) iterator.next();
            if (matcher == null || matcher.test(ecu)) {
                ret = ecu;
                break;
            }
        }
        return ret;
    }
}
