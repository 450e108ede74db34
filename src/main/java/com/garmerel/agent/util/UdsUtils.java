/*
 * Static helpers for reply frames. They compare a payload against the bytes after the first two,
 * decode BCD bytes, validate BCD-encoded dates through a strict Calendar, and copy byte ranges out
 * of frames.
 */
package com.garmerel.agent.util;

import java.util.Calendar;

public final class UdsUtils {

  public static boolean matchesAfterHeader(DiagFrame response, byte[] payload) {
    // The frame must hold the 2 leading bytes plus the payload; payload 50 01 needs at least 4
    // bytes and is compared at indices 2 and 3. An empty payload matches any frame of 2 or more
    // bytes.
    if (response.getLength() < payload.length + 2)
      return false;

    for (int i = 0; i < payload.length; i++) {
      if (payload[i] != response.getByte(i + 2))
        return false;
    }
    return true;
  }

  /**
   * Decodes a BCD byte; returns -1 if a nibble is not a decimal digit.
   */
  public static byte fromBcd(byte b) {
    // Untere Nibble
    byte low = (byte) (b & 0xf);
    // Masking keeps each nibble in 0 to 15, so a digit fails only when it exceeds 9: 0x25 decodes
    // to 25, while 0x1A and 0xA1 give -1.
    if (low < 0 || low > 9)
      return -1;

    // Obere Nibble
    byte high = (byte) ((b & 0xf0) >> 4);
    if (high < 0 || high > 9)
      return -1;

    return (byte) (high * 10 + low);
  }

  /**
   * Reports a warning if the BCD encoded date (year since 2000, month, day) is invalid.
   */
  public static void validateDate(byte y, byte m, byte d, ReportSink log) {
    boolean dateOk = true;

    // Every check runs even after an earlier one fails, and the result is one warning showing the
    // raw hex bytes.
    byte yc = fromBcd(y);
    if (yc == -1) {
      dateOk = false;
    }

    byte mc = fromBcd(m);
    if (mc == -1 || mc > 12) {
      dateOk = false;
    }

    byte dc = fromBcd(d);
    if (dc == -1 || dc > 31) {
      dateOk = false;
    }

    // This catches days past the month's end that the range checks allow, e.g. 30 February, or 29
    // February in a non-leap year such as 0x23.
    if (!isValidDate(yc, mc, dc)) {
      dateOk = false;
    }

    if (!dateOk) {
      StringBuilder buf = new StringBuilder("Invalid date (");
      buf.append(HexUtil.byteToHex(y));
      buf.append('/');
      buf.append(HexUtil.byteToHex(m));
      buf.append('/');
      buf.append(HexUtil.byteToHex(d));
      buf.append(')');
      log.warning(buf.toString());
    }
  }
  
  private static boolean isValidDate(byte yc, byte mc, byte dc) {
    Calendar cal = Calendar.getInstance();
    // In non-lenient mode getTimeInMillis throws IllegalArgumentException for an out-of-range
    // field, such as 31 April, instead of rolling it into the next month.
    cal.setLenient(false);
    try {
      // The year is 2000 plus the decoded value, so 0x99 means 2099. The month is shifted to
      // Calendar's zero-based months, and a decoded -1 becomes -2 and is rejected.
      cal.set(2000 + yc, mc - 1, dc);
      //noinspection ResultOfMethodCallIgnored
      cal.getTimeInMillis();
    } catch (IllegalArgumentException ex) {
      return false;
    }
    return true;
  }


  public static byte[] tailAfter(DiagFrame input, int begin) {
    // Copies from begin to the end of the frame; begin equal to the length gives an empty slice.
    return BytesFrame.slice(input, begin, input.getLength() - begin);
  }

  public static byte[] sliceOf(DiagFrame input, int begin, int length) {
    return BytesFrame.slice(input, begin, length);
  }

  public static byte[] payloadOf(DiagFrame body) {
    // Drops the first two bytes, the same offset that matchesAfterHeader skips.
    return BytesFrame.tailOf(body, 2);
  }
}
