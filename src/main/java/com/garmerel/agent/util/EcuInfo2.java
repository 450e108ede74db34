/*
 * Holds one entry parsed from a line of the form "hexId;labels;networks", where labels and
 * networks are comma-separated lists, and picks a label, network or payload limit for a BusKind.
 * The static helpers format integers as zero-padded decimal or uppercase hex text and reject
 * values outside their range.
 */
package com.garmerel.agent.util;

// id;name;bustype
public class EcuInfo2 {

    private byte id;
    private String[] labels;
    private String[] networks;

    EcuInfo2(byte id, String[] labels, String[] networks) {
        this.id = id;
        this.labels = labels;
        this.networks = networks;
    }

    private String idHex() {
        return HexUtil.byteToHex(id);
    }

    static EcuInfo2 parse(String resource) {

        // For "1a;A,B;CAN" the result is id 0x1A, labels [A,B] and networks [CAN]. A line with
        // fewer than three fields throws ArrayIndexOutOfBoundsException, and an id that is not hex
        // throws NumberFormatException.
        String[] parts = resource.split(";");
        // The cast keeps only the low eight bits, so "1ff" is stored as 0xFF.
        byte id = (byte) Integer.parseInt(parts[0], 16);
        String[] labels = parts[1].split(",");
        String[] networks = parts[2].split(",");

        return new EcuInfo2(id, labels, networks);
    }

    public final byte getId() {
        return id;
    }

    private String labelFor(BusKind busKind) {
        // The ordinal is clamped to the last label, so one label serves every bus kind, and with
        // labels [A,B] any ordinal from 1 up returns B.
        int i = busKind.ordinal();
        if (i >= this.labels.length) {
            i = this.labels.length - 1;
        }
        return this.labels[i];
    }

    private String networkFor(BusKind busKind) {
        // The second network is used only when exactly two are listed and the bus kind is L7; in
        // every other case the first is used.
        if (this.networks.length == 2 && BusKind.L7.equals(busKind)) {
            return this.networks[1];
        } else {
            return this.networks[0];
        }
    }

    /**
     * The result depends on the chosen network: "Ethernet" gives 60, "MOST" alone gives 15, a name
     * containing both gives 60, and one containing neither gives 0.
     */
    private int payloadLimit(BusKind busKind) {
        int i = 0;
        String usedNetwork = (this.networks.length == 2 && BusKind.L7.equals(busKind)) ? this.networks[1] : this.networks[0];
        if (usedNetwork.contains("Ethernet")) {
            i = Math.max(0, 60);
        }
        if (usedNetwork.contains("MOST")) {
            i = Math.max(i, 15);
        }
        return i;
    }

    public String toString() {
        // Masking stops the sign from carrying over, so id (byte)0xAF prints as "af" rather than
        // "ffffffaf". The hex is not padded, so 0x0A prints as "a".
        return Integer.toHexString(this.id & 0xFF) + ":" + this.labels[0];
    }
    
    private EcuInfo2(){
        
    }
    
    /**
     * Pads to three digits, so 7 becomes "007".
     */
    public static String toPaddedDecimal(int x){
        if (x > 255 || x < 0) {
            throw new IllegalArgumentException("input is not byte");
        }
        String value = Integer.toString(x);
        StringBuilder sb = new StringBuilder(value);
        while (sb.length() < 3) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
    
    /**
     * Gives two uppercase digits, so 10 becomes "0A".
     */
    public static String toHexByte(int x){
        if (x > 255 || x < 0) {
            throw new IllegalArgumentException("input is not byte: ");
        }
        String value = Integer.toHexString(x).toUpperCase();
        if (value.length() == 1) {
            value = "0" + value;
        }
        return value;
    }
    
    /**
     * Pads to four uppercase digits, so 255 becomes "00FF".
     */
    private static String toHexWord(int x) {
        if (x > 65535 || x < 0) {
            throw new IllegalArgumentException("input is out of range ");
        }
        String value = Integer.toHexString(x).toUpperCase();
        StringBuilder sb = new StringBuilder(value);
        while (sb.length() < 4) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
    
    /**
     * Pads to at least eight uppercase digits, so 48879 becomes "0000BEEF".
     */
    private static String toHexLong(long x) {
        if (x > 4294967296L || x < 0) {
            throw new IllegalArgumentException("input is out of range ");
        }
        String value = Long.toHexString(x).toUpperCase();
        StringBuilder sb = new StringBuilder(value);
        while (sb.length() < 8) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
