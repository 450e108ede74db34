/*
 * Static helpers convert bytes to and from uppercase hex text, read and write big-endian integers
 * in byte arrays, and compare, search and fill arrays. String renderers such as joinHex, spacedHex
 * and toHexRange go through appendHexSlice, which writes each byte with appendHexByte. The class
 * also has instance roles chosen by its private constructors. It can be a predicate testing
 * equality against a stored target, a ProgressListener forwarding each call to a list of
 * listeners, or a progress counter whose toString estimates remaining time from the start time,
 * done and total. Each constructor sets only its own role's fields.
 */
package com.garmerel.agent.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class HexUtil implements Predicate, ProgressListener {

    public HexUtil() {
    }

    /**
     * Uppercase digits indexed by nibble value 0 to 15.
     */
    private static char hexDigits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Built once at class load and repeated by fillCyclic.
     */
    private static final byte[] defaultBytes = parseHexPairs("AABBCCDDEEFF");

    private Object target;

    /**
     * Raw list that the dispatch methods cast to ProgressListener elements on every call.
     */
    private List listeners;

    private static final String PREFIX = "ResTime: ";
    private String label = PREFIX;

    private int total = 0;
    private int done = 0;
    private long startTime;

    /**
     * The unsigned shift and the 0xf mask isolate each nibble, e.g. (byte) 0xA5 appends 'A' then
     * '5'.
     */
    public static void appendHexByte(byte b, StringBuilder buffer) {
        char low = hexDigits[b & 0xf];
        char high = hexDigits[(byte) (b >>> 4) & 0xf];

        buffer.append(high);
        buffer.append(low);
    }

    public static String byteToHex(byte b) {
        char[] array = {' ', ' '};
        char low = hexDigits[b & 0xf];
        char high = hexDigits[(byte) (b >>> 4) & 0xf];

        array[0] = high;
        array[1] = low;
        return new String(array);
    }

    /**
     * The range check rejects lowercase digits. For "FF", the high part is (byte) 0xF0 = -16, and
     * adding 15 gives -1, which is 0xFF.
     */
    public static byte hexToByte(String str) {
        if (str.length() != 2) {
            throw new IllegalArgumentException(str);
        }
        int high = str.charAt(0);

        if ((high < '0') || (high > 'F')) {
            throw new IllegalArgumentException(str);
        }

        int low = str.charAt(1);

        if ((low < '0') || (low > 'F')) {
            throw new IllegalArgumentException(str);
        }

        byte b = (byte) ((byte) Character.digit(high, 16) << 4);

        b += (byte) Character.digit(low, 16);

        return b;
    }

    // the delimiter argument is ignored; "/" is always used
    public static String joinHexChar(byte[] array, char delim) {
        return toHexRange(array, 0, -1, "/");
    }

    /**
     * A limit of -1 renders the whole array.
     */
    public static String joinHex(byte[] array, String delim) {
        return toHexRange(array, 0, -1, delim);
    }

    /**
     * Wraps the rendered bytes in square brackets when brackets is true.
     */
    private static String appendHexBracketed(byte[] array, String delim, boolean brackets) {
        StringBuilder buffer = new StringBuilder();

        if (brackets) {
            buffer.append('[');
        }
        appendHex(array, delim, buffer);
        if (brackets) {
            buffer.append(']');
        }
        return buffer.toString();
    }

    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    /**
     * Reads the first four bytes as an unsigned big-endian value, so 0xFFFFFFFF gives 4294967295
     * rather than -1. The array needs at least four bytes; any further bytes are ignored.
     */
    public static final long bytesToLong(byte[] aBytes) {
        long bits = 0L;

        bits |= toUnsigned(aBytes[0]);
        bits <<= 8;
        bits |= toUnsigned(aBytes[1]);
        bits <<= 8;
        bits |= toUnsigned(aBytes[2]);
        bits <<= 8;
        bits |= toUnsigned(aBytes[3]);
        return bits;
    }

    /**
     * Two bytes, big-endian, giving a value from 0 to 65535.
     */
    private static int toUnsignedShort(byte[] aBytes) {
        int bits = 0;

        bits |= toUnsigned(aBytes[0]);
        bits <<= 8;
        bits |= toUnsigned(aBytes[1]);
        return bits;
    }

    /**
     * Accepts any length but keeps the result within 0 to 0x3FFFFFFF. Bytes more than four from
     * the end must be zero, and the fourth from the end must be at most 63. For example, {0x00,
     * 0x40, 0, 0, 0} throws at index 1. An empty array gives 0.
     */
    public static int bytesToInt(byte[] aBytes) throws NumberFormatException {
        int bits = 0;

        for (int index = 0; index < aBytes.length; index++) {
            int value = toUnsigned(aBytes[index]);

            if ((((aBytes.length - index) > 4) && (value != 0)) || (((aBytes.length - index) == 4) && (value > 63))) {
                throw (new NumberFormatException("greater than 0x3FFFFFFF not supported"));
            }
            bits <<= 8;
            bits = bits + value;
        }
        return bits;
    }


    /**
     * Two characters per byte, high nibble first.
     */
    private static char[] toHexChars(byte[] buffer) {
        char[] cbuf = new char[buffer.length * 2];

        for (int i = 0; i < buffer.length; i++) {
            byte b = buffer[i];

            char low = hexDigits[b & 0xf];
            char high = hexDigits[(byte) (b >>> 4) & 0xf];

            cbuf[i * 2] = high;
            cbuf[i * 2 + 1] = low;
        }
        return cbuf;
    }

    public static void appendHex(byte[] array, String delim, StringBuilder buffer) {
        appendHexSlice(array, 0, -1, delim, buffer);
    }

    // always starts at index 0; the offset argument is not used
    public static void appendHexLimited(byte[] array, int offset, String delim, StringBuilder buffer) {
        // At most 40 bytes are rendered before the length suffix is added.
        int limit = 40;

        appendHexRange(array, 0, limit, delim, buffer);
    }

    /**
     * Renders everything only when fewer than limit bytes remain. Otherwise exactly limit bytes
     * follow "...(n)", where n is the remaining count. With 50 bytes, offset 0 and limit 40, this
     * gives 40 bytes then "...(50)"; exactly 40 remaining bytes also get "...(40)".
     */
    public static void appendHexRange(byte[] array, int offset, int limit, String delim, StringBuilder buffer) {
        if ((array.length - offset) < limit) {
            appendHexSlice(array, offset, -1, delim, buffer);
        } else {
            appendHexSlice(array, offset, limit, delim, buffer);
            buffer.append("...(" + (array.length - offset) + ")");
        }
    }

    /**
     * A negative offset becomes 0, and a negative or oversized limit means "to the end". An offset
     * past the end makes limit negative, so nothing is appended. The delimiter goes only between
     * bytes.
     */
    public static void appendHexSlice(byte[] array, int offset, int limit, String delim, StringBuilder buffer) {
        if (offset < 0) {
            offset = 0;
        }
        if ((limit < 0) || (limit > (array.length - offset))) {
            limit = array.length - offset;
        }
        for (int i = offset; i < (offset + limit); i++) {
            if (i != offset) {
                buffer.append(delim);
            }
            appendHexByte(array[i], buffer);
        }
    }

    public static String spacedHex(byte[] array) {
        return toHexRange(array, 0, -1, " ");
    }

    public static String toHexFrom(byte[] array, int offset, String delim) {
        return toHexRange(array, offset, (array.length - offset), delim);
    }

    /**
     * Unlike appendHexRange, an array exactly limit long is rendered whole with no suffix. A
     * longer one is cut to limit bytes plus "...(total length)".
     */
    private static String truncatedHexFrom(byte[] array, int limit, String delim) {
        int fileLength = 0;
        if ((fileLength = array.length) <= limit) {
            return toHexFrom(array, 0, delim);
        } else {

            return (toHexRange(array, 0, limit, delim)) + "...(" + fileLength + ")";
        }
    }

    private static String truncatedHex(byte[] array, int offset, int limit, String delim) {
        int fileLength = array.length;

        if (fileLength <= limit) {
            return toHexFrom(array, 0, delim);
        } else {
            return (toHexRange(array, 0, limit, delim)) + "...(" + fileLength + ")";
        }
    }

    /**
     * The capacity is two characters per byte plus one delimiter between each pair, e.g. 3 bytes
     * with " " gives 6 + 2 = 8. Math.max covers an empty slice, where the formula turns negative.
     */
    public static String toHexRange(byte[] array, int offset, int limit, String delim) {
        int len = (limit >= 0) ? limit : (array.length - ((offset >= 0) ? offset : 0));
        int newLen = ((len * 2) + (delim.length() * (len - 1)));
        StringBuilder buffer = new StringBuilder(Math.max(0, newLen));

        appendHexSlice(array, offset, limit, delim, buffer);
        return buffer.toString();
    }

    /**
     * Every element must be a Byte, or the cast throws ClassCastException; entries are separated
     * by ", ".
     */
    private static void appendHexCollection(Collection aBytes, StringBuilder buffer) {
        Iterator itor = aBytes.iterator();

        while (itor.hasNext()) {
            Byte b = (Byte) itor.next();

            appendHexByte(b.byteValue(), buffer);

            if (itor.hasNext()) {
                buffer.append(", ");
            }
        }
    }

    /**
     * Big-endian, e.g. {0x12, 0x34} gives 4660.
     */
    public static int readUnsignedShort(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) + (data[offset + 1] & 0xff);
    }

    /**
     * Narrowing makes the value signed, so 0xFFFF becomes -1.
     */
    private static short readShort(byte[] data, int offset) {
        return (short) readUnsignedShort(data, offset);
    }

    /**
     * The first byte read is the most significant. For example, {0x01, 0x02} shifts by 8 and 0,
     * giving 258. Four bytes with the top bit set narrow to a negative int.
     */
    public static int readUpTo4(byte[] buf) {
        final int LEN = 4;
        long val = 0;

        int nbytes = Math.min(LEN, buf.length);

        for (int ix = 0; ix < nbytes; ++ix) {
            long v = buf[ix];

            val |= (v & 0x0FFL) << (((nbytes - ix - 1) << 3));
        }
        return (int) val;
    }

    // reads up to four big-endian bytes starting at index 16; startOfs is not used
    public static int readTail4(byte[] buf, int startOfs) {
        final int LEN = 4;
        int endOfs = 16;
        long val = 0;

        // With fewer than 17 bytes, nbytes is zero or negative and the result is 0. An 18-byte
        // array reads indices 16 and 17 as a 16-bit value.
        int nbytes = Math.min(LEN, buf.length - endOfs);

        for (int ix = endOfs; ix < nbytes + endOfs; ++ix) {
            long v = buf[ix];

            val |= (v & 0x0FFL) << ((endOfs + nbytes - ix - 1) << 3);
        }
        return (int) val;
    }

    /**
     * Splits on each single comma or space, so "0A, 0B" yields an empty middle token and
     * Integer.parseInt throws NumberFormatException.
     */
    private static int[] parseHexInts(String hexStr) {
        String[] tokens = hexStr.split("[, ]");
        int[] ints = new int[tokens.length];

        for (int ix = 0; ix < tokens.length; ++ix) {
            ints[ix] = Integer.parseInt(tokens[ix], 16);
        }
        return ints;
    }

    private static int[] parseHexIntsPadded(String hexStr, int nbytes) {
        String[] tokens = hexStr.split("[, ]");
        int[] ints = new int[tokens.length];

        for (int ix = 0; ix < tokens.length; ++ix) {
            ints[ix] = Integer.parseInt(tokens[ix], 16);
        }
        return ints;
    }

    /**
     * Left-pads with '0' to at least 2 * minlen digits, then to an even count. For example, "ABC"
     * with minlen 3 becomes "000ABC", giving {0x00, 0x0A, 0xBC}.
     */
    private static byte[] hexToBytesPadded(String str, int minlen) {

        while (str.length() < (minlen << 1)) {
            str = "0" + str;
        }

        if ((str.length() % 2) != 0) {
            str = "0" + str;
        }

        // To ensure an even # digits in str
        return hexToBytes(str);
    }

    private static byte[] hexToBytesEven(String str) {

        if ((str.length() % 2) != 0) {
            str = "0" + str;
        }

        // To ensure an even # digits in str
        return hexToBytes(str);
    }

    /**
     * Input holding a space or comma, or of odd length, goes to the token path, where each token
     * is one byte. An odd-length string without separators is a single token there. Only
     * even-length, undelimited text is read two digits at a time.
     */
    public static byte[] hexToBytes(String str) {
        str = str.trim();

        if ((str.indexOf(' ') != -1) || (str.indexOf(',') != -1) || ((str.length() % 2) != 0)) {
            return splitHexToBytes(str, 0);
        } else {
            return parseHexPairs(str);
        }
    }

    /**
     * Expects an even length; an odd one makes the last substring call throw
     * StringIndexOutOfBoundsException. Lowercase digits parse, e.g. "aabb" gives {0xAA, 0xBB}.
     */
    public static byte[] parseHexPairs(String str) {
        byte[] bytes = new byte[str.length() / 2];

        for (int i = 0; i < str.length(); i = i + 2) {
            String num = str.substring(i, i + 2);
            int n = Integer.parseInt(num, 16);

            bytes[i / 2] = (byte) n;
        }
        return bytes;
    }

    /**
     * Each token is parsed as an int and narrowed, keeping its low 8 bits.
     */
    private static byte[] splitHexToBytes(String hexStr, int minlen) {
        String[] tokens = hexStr.split("[, ]");
        byte[] bytes = new byte[tokens.length];

        for (int ix = 0; ix < bytes.length; ++ix) {
            bytes[ix] = (byte) Integer.parseInt(tokens[ix], 16);
        }
        return bytes;
    }

    /**
     * Narrowing keeps the low 8 bits, so "FF" and "1FF" both give -1.
     */
    public static byte parseByte(String hex) throws NumberFormatException {
        return (byte) Integer.parseInt(hex, 16);
    }


    public static void writeShort(byte[] buf, int offset, short val) {
        buf[offset] = (byte) (val >>> 8);
        buf[offset + 1] = (byte) val;
    }

    /**
     * Big-endian; the array needs at least offset + 4 bytes.
     */
    public static void writeInt(byte[] buf, int offset, int val) {
        buf[offset] = (byte) (val >>> 24);
        buf[offset + 1] = (byte) (val >>> 16);
        buf[offset + 2] = (byte) (val >>> 8);
        buf[offset + 3] = (byte) (val);
    }

    private static String joinHexCollection(Collection aBytes, String delim) {
        StringBuilder buffer = new StringBuilder();
        Iterator itor = aBytes.iterator();

        while (itor.hasNext()) {
            Byte b = (Byte) itor.next();

            appendHexByte(b.byteValue(), buffer);

            if (itor.hasNext()) {
                buffer.append(delim);
            }
        }
        return buffer.toString();
    }

    /**
     * Prints the byte as unsigned decimal, 0 to 255, e.g. -1 appends 255.
     */
    public static void appendUnsignedByte(StringBuilder buf, byte ubyte) {
        if (ubyte >= 0) {
            buf.append(ubyte);
        } else {
            short val = ubyte;

            val &= 0xFF;
            buf.append(val);
        }
    }    // appendUnsignedByte

    /**
     * With leadingZeros, pads to three digits from the "00" literal, e.g. 7 gives "007" and 42
     * gives "042".
     */
    private static void appendUnsignedByteFixed(StringBuilder buf, byte ubyte,
                                                boolean leadingZeros) {
        StringBuilder sb = new StringBuilder(3);
        if (ubyte >= 0) {
            sb.append(ubyte);
        } else {
            short val = ubyte;

            val &= 0xFF;
            sb.append(val);
        }
        if (leadingZeros && sb.length() < 3) {
            int nzeros = 3 - sb.length();

            buf.append("00", 0, nzeros);
        }
        buf.append(sb);
    }    // appendUnsignedByteFixed


    public static boolean containsByte(byte[] array, byte b) {
        for (byte val : array) {
            if (val == b) {
                return true;
            }
        }
        return false;
    }

    /**
     * Length decides first: a longer array is greater whatever its contents, and the raw length
     * difference is returned rather than -1 or 1. Equal lengths compare bytes unsigned, so {0x01}
     * is less than {(byte) 0x80}.
     */
    public static int compareBytes(byte[] val0, byte[] val1) {
        int lenDiff = val0.length - val1.length;

        if (lenDiff != 0) {
            return lenDiff;
        }

        for (int ix = 0; ix < val0.length; ++ix) {
            if (val0[ix] == val1[ix]) {
                continue;
            } else if ((val0[ix] & 0x0FF) < (val1[ix] & 0x0FF)) {
                return -1;
            } else {
                return 1;
            }
        }
        return 0;
    }

    /**
     * The length check runs first so the loop cannot index past the end; an empty val matches at
     * any offset up to the array length.
     */
    private static boolean startsWithAt(byte[] array, int offset, byte[] val) {
        if (array.length < offset + val.length) {
            return false;
        }

        for (int ix = 0; ix < val.length; ++ix) {
            if (array[offset + ix] != val[ix]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares only the common prefix, so an empty array matches anything.
     */
    private static boolean prefixMatches(byte[] val0, byte[] val1) {
        int len = Math.min(val0.length, val1.length);

        for (int ix = 0; ix < len; ++ix) {
            if (val0[ix] != val1[ix]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Renders a Byte value as two hex characters; any other value type throws ClassCastException.
     */
    private static Transformer hexTransformer() {
        return new Transformer() {
            @Override
            public final Object transform(Object value) {
                return byteToHex(((Byte) value).byteValue());
            }
        };
    }




    /**
     * An empty array returns true.
     */
    public static boolean allEqual(byte[] array, byte val) {
        for (byte b : array) {
            if (b != val) {
                return false;
            }
        }
        return true;
    }


    /**
     * Overwrites the array in place with the repeating six-byte pattern; an 8-byte array gets AA
     * BB CC DD EE FF AA BB.
     */
    public static void fillCyclic(byte[] array) {
        for (int i = 0, j = 0; i < array.length; i++) {
            array[i] = defaultBytes[j];
            j = (j + 1) % defaultBytes.length;
        }
    }


    /**
     * Pads to at least four uppercase digits, e.g. 0xAB gives "00AB". Longer values, including
     * negatives with eight digits, are returned as they are.
     */
    private static String toHex4(int val) {
        String s = Integer.toHexString(val).toUpperCase();
        int length = s.length();

        if (length < 4) {
            s = "0000".substring(length) + s;
        }
        return s;
    }


    public static byte[] concat(byte[] head, byte[] tail) {
        byte[] both = new byte[head.length + tail.length];

        System.arraycopy(head, 0, both, 0, head.length);
        System.arraycopy(tail, 0, both, head.length, tail.length);
        return both;
    }

    /**
     * Copies len bytes starting at fixed index 6, and throws IndexOutOfBoundsException when fewer
     * than len bytes follow that index.
     */
    public static byte[] copyFromOffset6(byte[] array, int start6, int len) {
        final int POS = 6;

        if (len + POS > array.length) {
            throw new IndexOutOfBoundsException();
        }
        byte[] newArray = new byte[len];

        System.arraycopy(array, POS, newArray, 0, len);

        return newArray;
    }

    /**
     * Compares the eight bytes val0[4..11] with val1[7..14]; either array being too short gives
     * false.
     */
    public static boolean matchesSlice(byte[] val0, int start0, int len0, byte[] val1, int start1, int len1) {
        final int LEN0 = 8;
        final int LEN1 = LEN0;
        final int START0 = 4;
        final int START1 = 7;

        if ((START0 + LEN0 > val0.length) || (START1 + LEN1 > val1.length)) {
            return false;
        }

        for (int ix = 0; ix < 8; ++ix) {
            if (val0[START0 + ix] != val1[START1 + ix]) {
                return false;
            }
        }
        return true;
    }

    private HexUtil(Object object) {
        target = object;
    }

    @Override
    public boolean test(Object object) {
        // Equality follows the target's equals method.
        return target.equals(object);
    }

    private HexUtil(ProgressListener... handlers) {
        // Arrays.asList gives a fixed-size list backed by the handler array.
        this(Arrays.asList(handlers));
    }

    private HexUtil(List _dispatchers) {
        listeners = _dispatchers;
    }

    @Override
    public void setProgress(int progress) {
        // Forwards to each listener in list order; the other three dispatch methods follow the
        // same pattern.
        for (ProgressListener dispatcher : ((List<ProgressListener>) listeners)) {
            dispatcher.setProgress(progress);
        }
    }

    @Override
    public void setTotal(int value) {
        for (ProgressListener dispatcher : ((List<ProgressListener>) listeners)) {
            dispatcher.setTotal(value);
        }
    }

    @Override
    public void setMessage(String text) {
        for (ProgressListener dispatcher : ((List<ProgressListener>) listeners)) {
            dispatcher.setMessage(text);
        }
    }

    @Override
    public void setFinished(boolean flag) {
        for (ProgressListener dispatcher : ((List<ProgressListener>) listeners)) {
            dispatcher.setFinished(flag);
        }
    }

    private HexUtil(int _total) {
        this(PREFIX, _total);
    }

    private HexUtil(String _prefix, int _total) {
        label = _prefix;
        total = _total;
        // The clock starts at construction; call resetTimer to measure from a later point.
        resetTimer();
    }

    public void resetTimer() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        // Needs both counts positive, which also avoids dividing by zero; otherwise it returns an
        // empty string.
        if ((total > 0) && (done > 0)) {
            long elapsed = (System.currentTimeMillis() - startTime);
            // Remaining time is elapsed * (total / done - 1). With total 100, done 25 and 60000 ms
            // elapsed, this gives 180000 ms, shown as label + "0:03:00".
            long expected = (long) (elapsed * (((double) total) / done - 1));
            long hours = expected / (3600 * 1000);
            expected -= hours * (3600 * 1000);
            long min = expected / (60 * 1000);

            expected -= min * (60 * 1000);
            long sec = expected / 1000;
            long msec = expected - sec * 1000;

            // Milliseconds above 500 round the seconds up, and a resulting 60 seconds carries into
            // minutes.
            if (msec > 500) {
                ++sec;
            }
            if (sec > 59) {
                ++min;
                sec -= 60;
            }
            StringBuilder buf = new StringBuilder(32);

            buf.append(label);
            buf.append(hours);
            buf.append(':');
            if (min < 10) {
                buf.append('0');
            }
            buf.append(min);
            buf.append(':');
            if (sec < 10) {
                buf.append('0');
            }
            buf.append(sec);

            return buf.toString();
        }
        return "";
    }

    public void increment() {
        ++done;
    }

    /**
     * done is not capped at total.
     */
    public void addCount(int num) {
        done += num;
    }

    public int getDone() {
        return done;
    }

    public int getTotal() {
        return total;
    }

    /**
     * For example "25/100".
     */
    public String getProgress() {
        return done + "/" + total;
    }



    public void setLabel(String label) {
        this.label = label;
    }

}
