/*
 * Frames the HSFZ byte stream: every frame is a 6-byte header, starting with the payload length
 * and carrying a type byte at offset 5, followed by the payload. extractFrame, through
 * frameLength, cuts one complete frame at a time from a ReceiveBuffer, and the static helpers
 * build data frames, strip headers, classify frames and parse UDP discovery replies.
 */
package com.garmerel.agent.util;

import java.net.DatagramPacket;

/**
 * Parses ZGW TCP stream.
 * <p>
 * Static UDP datagram parser for discovering ZGWs on the network.
 */
public class HsfzProtocol implements FrameParser {
    private static final int HEADER_LENGTH = 6;
    private static final byte TYPE_DATA = 1;
    private static final byte TYPE_CONTROL = 2;
    private static final byte TYPE_ALIVE = 0x10;
    private static final byte TYPE_ALIVE_CHECK = 0x12;
    public static final byte[] QUERY_ONE = HexUtil.hexToBytes("00 00 00 00 00 11");
    static final byte[] QUERY_TWO = HexUtil.hexToBytes("00 00 00 00 00 10");
    static final byte[] KEEP_ALIVE_FRAME = HexUtil.hexToBytes("00 00 00 04 00 01 F4 DF 3E 80");
    static final HsfzProtocol INSTANCE = new HsfzProtocol();

    private static byte[] addHeader(byte type, byte[] data) {
        byte[] newBuf = new byte[HEADER_LENGTH + data.length];
        HexUtil.writeInt(newBuf, 0, data.length);
        newBuf[5] = TYPE_DATA;
        System.arraycopy(data, 0, newBuf, HEADER_LENGTH, data.length);
        return newBuf;
    }

    static byte[] frameData(byte[] data) {
        return addHeader(TYPE_DATA, data);
    }

    public static byte[] stripHeader(byte[] data) {
        return HexUtil.copyFromOffset6(data, HEADER_LENGTH, data.length - HEADER_LENGTH);
    }

    /**
     * Reads byte 5, so the array needs at least 6 bytes; unknown type bytes map to 5.
     */
    public static int getType(byte[] data) {
        final byte btype = data[5];
        if (btype == TYPE_CONTROL) {
            return 3;
        } else if (btype == TYPE_ALIVE) {
            return 2;
        } else if (btype == TYPE_DATA) {
            return 1;
        } else if (btype == TYPE_ALIVE_CHECK) {
            return 4;
        } else {
            return 5;
        }
    }


    /**
     * Bits 2 and 3 of byte 6, giving 0 to 3; for example 0x0C gives 3 and 0x04 gives 1. Frames of
     * 6 bytes or fewer give -1.
     */
    static byte getSubtype(byte[] data) {
        return data.length < 7 ? -1 : (byte) ((data[6] & 0xc) >> 2);
    }

    @Override
    public final byte[] extractFrame(ReceiveBuffer buf) {
        int size = frameLength(buf);
        return size > 0 ? buf.take(size) : null;
    }

    /**
     * Needs at least 4 buffered bytes. With a payload length of 4 the frame is 10 bytes: 8
     * buffered bytes return -1 to wait for more, 10 or more return 10.
     */
    private static int frameLength(ReceiveBuffer buf) {
        int total = buf.length();
        if (total < 4) {
            return -1;
        }
        int payloadLen = buf.getPayloadLength();
        if (payloadLen < 0 || payloadLen > Integer.MAX_VALUE - HEADER_LENGTH) {
            // the length field cannot describe a frame, drop what has been received
            buf.take(total);
            return -1;
        }
        int frameLen = HEADER_LENGTH + payloadLen;
        return total < frameLen ? -1 : frameLen;
    }


    /**
     * Accepts only 56-byte datagrams whose control value and three fixed bytes match; the 50 bytes
     * from offset 6 are read as text, with the id parsed as one hex character and the MAC address
     * and VIN taken from fixed character ranges.
     */
    public static VehicleDevice parseVehicleInfo(DatagramPacket packet) {
        byte[] buf = packet.getData();
        int len = packet.getLength();
        if (len == 56) {
            int control = (buf[2] << 8) + buf[3];
            if (control == 50 && buf[5] == 17 && buf[13] == 49 && buf[14] == 48) {
                String str = new String(buf, 6, 50);
                String subStr = str.substring(7, 8);
                byte id = (byte) Integer.parseInt(subStr, 16);
                String macAddress = str.substring(15, 27);
                String vin = str.substring(33, 50);
                return new VehicleDevice(id, macAddress, vin, packet.getAddress());
            }
        }
        return null;
    }
}
