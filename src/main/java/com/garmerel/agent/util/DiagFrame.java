package com.garmerel.agent.util;

/**
 * Common interface of diagnostic frames.
 * Provides basic accessor methods and response handling methods.
 *
 */
public interface DiagFrame {

    /**
     * Returns a string dump of this frame, including source and target,
     * service ID (and request / positive response / negative response marker)
     * as well as payload data.
     *
     * @param nMaxBytes Max number of bytes to dump
     * @return String dump
     */
    String dump(int nMaxBytes);

    /**
     * Returns a string dump of this frame, including source and target,
     * service ID (and request / positive response / negative response marker)
     * as well as payload data.
     *
     * @return String dump
     */
    String toString();

    /**
     * Byte 0 is the source, byte 1 the target, byte 2 the service ID or response code.
     */
    byte[] getBytes();

    byte getByte(int offset);

    int getLength();

    byte getSource();

    byte getTarget();

    boolean isFunctionalTarget();

    /**
     * For responses this is the request's service ID derived from the response, so requests and
     * responses can be compared.
     */
    byte getServiceId();

    /** True if the third byte lies in a response range, including the negative response marker. */
    boolean isResponseLike();

    /** True if the third byte lies in a positive response range. */
    boolean isPositiveResponse();

    /** True if the frame has at least 5 bytes and the third byte is 0x7f. */
    boolean isNegativeResponse();

    /** Get negative response code, throwing exception if not a negative response. */
    byte getNegativeCode();

    /** Get positive or negative response code, throwing exception if neither positive nor negative. */
    byte getResponseCode();

    /** Check whether this is a positive response to the given request. */
    boolean isPositiveResponseTo(DiagFrame request);

    /**
     * In AbstractDiagFrame this matches negative responses as well as positive ones.
     */
    boolean isResponseTo(DiagFrame request);


    /**
     * Read an unsigned two-byte value at the specified offset in the frame.
     * @param offset offset from beginning of DiagFrame
     * @return unsigned int value
     */
    int getIntAt(int offset);
}
