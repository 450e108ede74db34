/*
 * Decides whether a frame asks for its positive response to be suppressed.
 */
package com.garmerel.agent.util;

public final class PositiveResponseCheck {
    
    private static final byte[] excludedBytes;

    private static boolean isPositiveResponseSuppressed(DiagFrame frame) {
        boolean result = false;
        // The frame qualifies only if it has at least four bytes, is not response-like, and has a
        // service byte at index 2 outside the excluded set. In that case bit 0x80 of byte 3
        // decides: 0x81 gives true and 0x01 gives false.
        if (frame.getLength() >= 4) {
            if (!frame.isResponseLike()) {
                byte serviceId = frame.getByte(2);
                if (!HexUtil.containsByte(excludedBytes, serviceId)) {
                    byte subFunction = frame.getByte(3);
                    if ((subFunction & 0x80) == 0x80) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }
    
    static {
        excludedBytes = HexUtil.hexToBytes("");
    }
}
