/*
 * Derives every frame property from the array a subclass returns through getBytes(). Byte 0 is the
 * source, byte 1 the target, byte 2 the service or response code, and the rest is payload. The
 * response checks classify byte 2 by range, and getServiceId() maps a response back to its
 * request's service so that isResponseTo() can pair frames. Each method calls getBytes() afresh,
 * so all results follow the array held at call time.
 */
package com.garmerel.agent.util;

import java.util.Arrays;

/**
 * Basic implementation of the {@link DiagFrame} interface.
 * To be extended by subclasses implementing {@link #getBytes()}.
 *
 */
public abstract class AbstractDiagFrame implements DiagFrame {

    /**
     * Byte 2 value that marks a negative response; such a frame carries the rejected service at
     * byte 3 and the reason code at byte 4.
     */
    private static final byte NEG_RESPONSE_MARKER = 0x7f;
    /**
     * Byte count used when dump() gets 0 and by toString().
     */
    private static final int DEFAULT_DUMP_LENGTH = 20;
    private static final int NO_ADDRESS = 0;

    @Override
    public abstract byte[] getBytes();

    @Override
    public String dump(final int maxBytes) {
        // A negative maxBytes dumps everything, and 0 means DEFAULT_DUMP_LENGTH. The capacity is
        // only a sizing hint: 6 chars for source, arrow and target plus 3 per byte, so an
        // underestimate just lets the builder grow.
        StringBuilder sb;
        if (maxBytes < 0) {
            sb = new StringBuilder(6 + 3 * getBytes().length);
            appendDump(sb, -1);
        } else {
            final int len = (maxBytes == 0) ? DEFAULT_DUMP_LENGTH : maxBytes;
            final int size = 6 + 3 * Math.min(getBytes().length, len + 4);
            sb = new StringBuilder(size);
            appendDump(sb, len);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return dump(DEFAULT_DUMP_LENGTH);
    }

    private void appendDump(final StringBuilder sb, final int maxBytes) {
        // Bytes 0 and 1 are read unconditionally, so a frame shorter than two bytes throws
        // ArrayIndexOutOfBoundsException; the payload dump starts at index 2.
        final byte[] bytes = getBytes();
        HexUtil.appendHexByte(bytes[0], sb);
        sb.append("->"); //$NON-NLS-1$
        HexUtil.appendHexByte(bytes[1], sb);
        sb.append(' ');
        if (maxBytes > 0) {
            HexUtil.appendHexRange(bytes, 2, maxBytes, " ", sb); //$NON-NLS-1$
        } else {
            HexUtil.appendHexSlice(bytes, 2, -1, " ", sb); //$NON-NLS-1$
        }
    }

    @Override
    public final byte getByte(final int n) {
        return getBytes()[n];
    }

    @Override
    public final int getLength() {
        return getBytes().length;
    }

    @Override
    public final byte getSource() {
        return getBytes()[0];
    }

    @Override
    public final byte getTarget() {
        return getBytes()[1];
    }

    @Override
    public final byte getServiceId() {
        // Negative is checked first: [src, tgt, 7f, 22, 31] yields 0x22 from byte 3. A positive
        // code is shifted back by 0x40, so 0x62 gives 0x22. A 4-byte frame with 0x7f at byte 2 is
        // neither, and 0x7f itself is returned.
        if (isNegativeResponse()) {
            return getBytes()[3];
        }
        if (isPositiveResponse()) {
            return (byte) (getBytes()[2] - 0x40);
        }
        return getBytes()[2];
    }

    @Override
    public final boolean isResponseLike() {
        final byte code = getBytes()[2];
        // Bytes are signed: (byte) 0xc3..0xfe is -61..-2, so the second range still compares
        // correctly. The first range includes 0x7f whatever the frame length.
        return (code >= 0x40 && code <= 0x7f) || (code >= (byte) 0xc3 && code <= (byte) 0xfe);
    }

    @Override
    public final boolean isPositiveResponse() {
        final byte code = getBytes()[2];
        return (code >= 0x40 && code <= 0x7e) || (code >= (byte) 0xc3 && code <= (byte) 0xfe);
    }

    @Override
    public final boolean isNegativeResponse() {
        return (getBytes().length >= 5) && (getBytes()[2] == NEG_RESPONSE_MARKER);
    }

    @Override
    public final byte getNegativeCode() {
        if (isNegativeResponse()) {
            return getBytes()[4];
        }
        throw new UnsupportedOperationException("No neg response"); //$NON-NLS-1$
    }

    @Override
    public final byte getResponseCode() {
        if (isPositiveResponse()) {
            return getBytes()[2];
        } else if (isNegativeResponse()) {
            return getBytes()[4];
        }
        throw new UnsupportedOperationException("No reponse"); //$NON-NLS-1$
    }

    @Override
    public final boolean isPositiveResponseTo(final DiagFrame frame) {
        if (isPositiveResponse()) {
            final DiagFrame request = frame;
            final DiagFrame response = this;
            // The request's target must be the responder unless it was functional (0xd0..0xef), in
            // which case any responder matches. Service IDs are compared after getServiceId() has
            // normalised the response.
            if ((request.getTarget() == response.getSource() || isFunctionalAddress(request.getTarget()))
                    && request.getSource() == response.getTarget()
                    && request.getServiceId() == response.getServiceId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isFunctionalTarget() {
        return isFunctionalAddress(getTarget());
    }

    private static boolean isFunctionalAddress(final byte address) {
        return (address >= (byte) 0xd0 && address <= (byte) 0xef);
    }

    @Override
    public final boolean isResponseTo(final DiagFrame frame) {
        // Unlike isPositiveResponseTo(), this also matches negative responses, through the service
        // ID at byte 3.
        if ((frame.getTarget() == getSource() || isFunctionalAddress(frame.getTarget()))
                && frame.getSource() == getTarget()
                && frame.getServiceId() == getServiceId()) {
            return true;
        }
        return false;
    }

    @Override
    public final int getIntAt(final int offset) {
        return HexUtil.readUnsignedShort(getBytes(), offset);
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof AbstractDiagFrame) {
            final AbstractDiagFrame frame = (AbstractDiagFrame) o;
            // Compares content only, so a PendingBytesFrame equals a BytesFrame with the same
            // bytes whatever its pending count; hashCode() agrees with this.
            return Arrays.equals(getBytes(), frame.getBytes());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getBytes());
    }

    /**
     * Converts a {@link DiagFrame} into a dump string.
     *
     * @param frame the frame to dump or null
     * @param maxBytes unused; the whole frame is dumped
     * @return hex dump or null if frame itself is null
     */
    public static String dumpFrame(final DiagFrame frame, final int maxBytes) {
        return (frame != null) ? frame.dump(-1) : null;
    }

}
