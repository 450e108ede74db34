package com.garmerel.agent.util;

public class IdFormatter {

    /**
     * Four hex digits of the id followed by two hex digits of foc, or XX when foc is negative.
     */
    private static String formatIdentifier(int id, int foc) {
        StringBuilder buff = new StringBuilder();
        String idHex = "0000".concat(Integer.toHexString(id));
        buff.append(idHex.substring(idHex.length() - 4));
        if (foc < 0) {
            buff.append("XX");
        } else {
            String focHex = "00".concat(Integer.toHexString(foc));
            buff.append(focHex.substring(focHex.length() - 2));
        }
        return buff.toString();
    }

}
