package com.garmerel.agent.util;

import java.util.List;

/** List of found ECUs. */
@SuppressWarnings({"unchecked", "rawtypes"})
public interface EcuList extends List<EcuInfo> {

    /** Find an ECU matching the predicate. */
    EcuInfo findEcu(Predicate predicate);

}
