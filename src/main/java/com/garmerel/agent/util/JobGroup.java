/*
 * Lists job groups, each tied to a single code byte, and finds a group from a raw code.
 */
package com.garmerel.agent.util;

public enum JobGroup {
    
    Coding((byte)1), 
    Prog((byte)0x11), 
    MSM((byte)0x61);
    
    private byte code;

    JobGroup(byte code) {
        this.code = code;
    }

    public final byte getCode() {
        return code;
    }

    private String label() {
        return this.name();
    }

    private String codeHex() {
        return new StringBuilder("").append(HexUtil.byteToHex(code)).toString();
    }

    public final String toString() {
        return this.name() + " (" + new StringBuilder("").append(HexUtil.byteToHex(code)).toString() + ")";
    }

    /**
     * Only Coding and Prog count here; MSM is not accepted even though it has a code.
     */
    private static boolean isKnownCode(byte value) {
        if (value == Coding.code || value == Prog.code) {
            return true;
        }
        return false;
    }

    /**
     * Scans the groups in declaration order and returns null when no code matches.
     */
    public static JobGroup fromCode(byte value) {
        JobGroup[] groups;
        int count = (groups = values().clone()).length;

        for (int i = 0; i < count; ++i) {
            JobGroup group = groups[i]; 
            if (group.code == value) {
                return group;
            }
        }

        return null;
    }

}
