/*
 * Ties response matching to a per-service prefix. matches compares the frame after its header with
 * getResponsePrefix, and copyWithFlag builds such a prefix from a request by setting bit 0x40 in
 * its first byte.
 */
package com.garmerel.agent.util;

public abstract class ServiceRequest extends AbstractDissector implements TelegramValidator {

    /**
     * Acceptance is checked against getResponsePrefix(). Subclasses fill that with the expected
     * positive-response bytes, not the request itself.
     */
    @Override
    public boolean matches(final DiagFrame response) {
        return UdsUtils.matchesAfterHeader(response, getResponsePrefix());
    }

    protected abstract byte[] getResponsePrefix();

    /**
     * Copies the first requestLen packet bytes and sets bit 0x40 in the first, so 10 01 with
     * length 2 gives 50 01. A length larger than the packet throws IndexOutOfBoundsException, and
     * a smaller one keeps just the leading bytes.
     */
    protected static byte[] copyWithFlag(final Packet packet, final int requestLen) {
        final byte[] basis = packet.getBytes();
        final byte[] result = new byte[requestLen];
        System.arraycopy(basis, 0, result, 0, requestLen);
        result[0] |= 0x40;
        return result;
    }

    private static byte[] copyWithFlag(final byte[] basis, final int requestLen) {
        final byte[] result = new byte[requestLen];
        System.arraycopy(basis, 0, result, 0, requestLen);
        result[0] |= 0x40;
        return result;
    }
}
