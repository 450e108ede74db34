package com.garmerel.agent.util;

public final class PositiveResponseCheck {
    
    private static final byte[] excludedBytes;

    private static boolean isPositive(DiagFrame frame) {
        boolean result = false;
        if (frame.getLength() >= 4) {
            if (!frame.isResponseLike()) {
                byte primitive = frame.getByte(2);
                if (!HexUtil.containsByte(excludedBytes, primitive)) {
                    byte first = frame.getByte(3);
                    if ((first & 0x80) == 0x80) {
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
