/*
 * Validates positive responses by comparing up to the first four request bytes against the
 * response from offset 2, then requiring a length of at least six. Subclasses supply the response
 * prefix, and responsePrefixFor builds one from a packet.
 */
package com.garmerel.agent.util;

public abstract class LengthCheckedRequest extends ServiceRequest implements TelegramValidator {

    @Override
    public void dissect(final DiagFrame response, final Packet request,
            final ReportSink reportSink, final BusKind busKind) {
        checkSubParams(response, request, reportSink, 4);
        checkResponse(response, reportSink, busKind);
    }

    @Override
    protected void checkResponse(final DiagFrame response,
            final ReportSink reportSink, final BusKind busKind) {
        // Only a lower bound is enforced, so longer responses pass this check.
        if (response.getLength() < 6) {
            reportSink.error("response telegram too short");
        }
    }

    @Override
    protected abstract byte[] getResponsePrefix();

    /**
     * Copies the first four packet bytes and sets bit 0x40 in the first; the packet needs at least
     * four bytes.
     */
    protected static byte[] responsePrefixFor(final BasicPacket msg) {
        return copyWithFlag(msg, 4);
    }
}
