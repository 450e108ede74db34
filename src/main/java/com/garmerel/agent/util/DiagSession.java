package com.garmerel.agent.util;

/** Common API of diagnostic session types. */
public interface DiagSession {

    /** ECUs list. */
    EcuList getEcus();

    /** Active ECU. */
    EcuInfo getActiveEcu();

    /** Open the session. */
    void open();

    /** Close the session. */
    void close();
}
