/*
 * Validates positive responses that start with 0xC5, which is 0x85 with bit 0x40 set. dissect
 * compares the first two request bytes against the response from offset 2, then requires exactly
 * four bytes.
 */
package com.garmerel.agent.util;

class ControlDtcSettingBase extends ServiceRequest {

    private static final byte[] RESPONSE_PREFIX = HexUtil.hexToBytes("C5");

    @Override
    public void dissect(DiagFrame diagFrame, Packet packet, ReportSink reportSink, BusKind busKind) {
        checkSubParams(diagFrame, packet, reportSink, 2);
        checkLength(diagFrame, reportSink, 4);
    }

    @Override
    protected final void checkResponse(DiagFrame dframe, ReportSink rsink, BusKind bkind) {
        checkLength(dframe, rsink, 4);
    }

    @Override
    protected final byte[] getResponsePrefix() {
        return RESPONSE_PREFIX;
    }
}
