/*
 * Defines a one-argument boolean test, and nested classes implement it as a constant, as
 * membership in an array, as a negation, and as any-of or all-of a list. ValidationCollector also
 * serves as a ReportSink that collects messages. OrPredicate carries static helpers for diagnostic
 * frames: comparing bytes after a two-byte header, decoding packed BCD, checking a BCD date and
 * reporting a warning, and slicing frame bytes. ObjectArrayPredicate carries unsigned comparisons
 * on the low byte of two ints.
 */
package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public interface Predicate<T>
{
  public abstract boolean test(T value);


  /**
   * Accepts every value; it is the wrapped test that ValidationCollector's public constructor
   * installs.
   */
  final class TruePredicate implements Predicate
  {
    @Override
    public final boolean test(Object value)
    {
      return true;
    }
  }


  class ObjectArrayPredicate implements Predicate
  {
    private Object[] values;


    private ObjectArrayPredicate(Object[] values)
    {
      this.values = values;
    }


    /**
     * With an empty array, test returns false for every value.
     */
    public ObjectArrayPredicate()
    {
      this.values = new Object[0];
    }


    @Override
    public final boolean test(Object value)
    {
      // Linear scan that calls equals on each array element with the value as argument; the first
      // match returns true.
      for (Object element : this.values)
      {
        if (element.equals(value))
          return true;
      }
      return false;
    }


    /**
     * Masking with 0xff makes both ints compare as unsigned bytes: a = -1 becomes 0xFF, so it is
     * not less than b = 0x10.
     */
    public static boolean isLowByteLess(int a, int b)
    {
      if ((0xff & a) < (0xff & b))
        return true;
      return false;
    }


    // compares both values as unsigned bytes
    public static boolean isLowByteGreater(int a, int b)
    {
      if ((0xff & a) > (0xff & b))
        return true;
      return false;
    }


    public static boolean isLowByteEqual(int a, int b)
    {
      if ((0xff & a) == (0xff & b))
        return true;
      return false;
    }
  }


  class ValidationCollector
  implements Predicate, ReportSink
  {
    private Predicate predicate;


    public String toString()
    {
      return this.messages.toString();
    }


    private ValidationCollector(Predicate predicate)
    {
      this.predicate = predicate;
    }


    /**
     * Both fields must be initialized here, because info, warning and error write to messages and
     * hasErrors reads the flag.
     */
    public ValidationCollector()
    {
      this.predicate = new TruePredicate();
      this.messages = new ArrayList();
      this.hasError = false;
    }

    private List messages;
    private boolean hasError;


    public boolean hasErrors()
    {
      return this.hasError;
    }


    public List getMessages()
    {
      return this.messages;
    }


    @Override
    public void info(String message)
    {
      this.messages.add(message);
    }


    @Override
    public void error(String message)
    {
      // Only error sets the flag; info and warning add messages but leave hasErrors false.
      this.messages.add(message);
      this.hasError = true;
    }


    @Override
    public void warning(String message)
    {
      this.messages.add(message);
    }


    @Override
    public final boolean test(Object value)
    {
      // Negates the wrapped predicate; with TruePredicate wrapped, it returns false for every
      // value.
      if (!this.predicate.test(value))
        return true;
      return false;
    }
  }


  /**
   * Combines its predicates with OR: the first one that passes returns true, and an empty list
   * gives false.
   */
  final class MutablePredicateList
  implements Predicate
  {
    private List predicates = new ArrayList();


    private void add(Predicate predicate)
    {
      this.predicates.add(predicate);
    }


    @Override
    public final boolean test(Object value)
    {
      Iterator iterator = this.predicates.iterator();
      while (iterator.hasNext())
      {
        Predicate predicate = (Predicate)iterator.next();
        if (predicate.test(value))
          return true;
      }
      return false;
    }
  }


  class AndPredicate implements Predicate
  {
    private List predicates;


    private AndPredicate(Predicate... predicates)
    {
      // Arrays.asList wraps the varargs array in a fixed-size list backed by that array.
      this(Arrays.asList(predicates));
    }


    private AndPredicate(List<Predicate> predicates)
    {
      this.predicates = predicates;
    }


    @Override
    public final boolean test(Object value)
    {
      Iterator iterator = this.predicates.iterator();
      while (iterator.hasNext())
      {
        Predicate predicate = (Predicate)iterator.next();
        // Stops at the first predicate that fails, so later ones are not evaluated; an empty list
        // gives true.
        if (!predicate.test(value))
          return false;
      }
      return true;
    }


    public AndPredicate()
    {
      this.predicates = new ArrayList();
    }


    private static void noOp()
    {
    }


    private static void ignore()
    {
    }


    private static void skip()
    {
    }
  }


  class OrPredicate implements Predicate
  {
    private List predicates;


    private OrPredicate(Predicate... predicates)
    {
      this(Arrays.asList(predicates));
    }


    private OrPredicate(List<Predicate> predicates)
    {
      this.predicates = predicates;
    }


    @Override
    public final boolean test(Object value)
    {
      Iterator iterator = this.predicates.iterator();
      while (iterator.hasNext())
      {
        Predicate predicate = (Predicate)iterator.next();
        // Stops at the first predicate that passes; an empty list gives false.
        if (predicate.test(value))
          return true;
      }
      return false;
    }


    public OrPredicate()
    {
      this.predicates = new ArrayList();
    }


    // checks whether the message contains the given bytes starting at offset 2
    public static boolean matchesAfterHeader(DiagFrame message, byte[] expectedBytes)
    {
      // Two header bytes plus the expected ones must fit: three expected bytes need a length of at
      // least 5, which keeps getByte(i + 2) inside the frame.
      if (message.getLength() < expectedBytes.length + 2)
        return false;
      for (int i = 0; i < expectedBytes.length; i++)
      {
        byte expected = expectedBytes[i];
        if (expected != message.getByte(i + 2))
          return false;
      }
      return true;
    }


    // decodes a packed BCD byte, -1 if a nibble is not a decimal digit
    public static byte bcdToDecimal(byte bcd)
    {
      // Masking leaves the low nibble in 0..15; only 0..9 counts as a decimal digit, so 0x1A gives
      // -1.
      byte low = (byte) (bcd & 0xf);
      if (low >= 0 && low <= 9)
      {
        // Masking with 0xf0 before the shift drops the sign extension of a negative byte: (byte)
        // 0x95 gives 9, then 9 * 10 + 5 = 95.
        byte high = (byte) ((bcd & 0xf0) >> 4);
        if (high >= 0 && high <= 9)
          return (byte) (high * 10 + low);
        return -1;
      }
      return -1;
    }


    // reports a BCD encoded date (year, month, day) that is not valid
    public static void validateDate(byte bcdYear, byte bcdMonth, byte bcdDay, ReportSink report)
    {
      boolean valid = true;
      byte year = bcdToDecimal(bcdYear);
      // Each check only clears the flag, so all three bytes are decoded and checked before any
      // warning is reported.
      if (year == -1)
        valid = false;
      byte month = bcdToDecimal(bcdMonth);
      if (month == -1 || month > 12)
        valid = false;
      byte day = bcdToDecimal(bcdDay);
      if (day == -1 || day > 31)
        valid = false;
      // Catches days that exceed the month's length, for example 0x30 0x02 0x30, which decodes to
      // 2030-02-30 and is rejected.
      if (!isValidDate(year, month, day))
        valid = false;
      if (!valid)
      {
        // The warning shows the raw BCD bytes as given, not the decoded numbers.
        StringBuilder builder = new StringBuilder("Invalid date (");
        builder.append(HexUtil.byteToHex(bcdYear));
        builder.append('/');
        builder.append(HexUtil.byteToHex(bcdMonth));
        builder.append('/');
        builder.append(HexUtil.byteToHex(bcdDay));
        builder.append(')');
        report.warning(builder.toString());
      }
    }


    private static boolean isValidDate(byte year, byte month, byte day)
    {
      Calendar calendar = Calendar.getInstance();
      // Non-lenient mode makes getTimeInMillis throw IllegalArgumentException for out-of-range
      // fields instead of rolling them over into the next month.
      calendar.setLenient(false);
      try
      {
        // A decoded year of 0..99 maps to 2000..2099, and the month is reduced by one because
        // Calendar months count from 0.
        calendar.set(year + 2000, month - 1, day);
        calendar.getTimeInMillis();
        return true;
      }
      catch (IllegalArgumentException e)
      {
        return false;
      }
    }


    public static byte[] copyBytes(DiagFrame message, int offset)
    {
      // The length is the frame length minus the offset, so the copy runs from the offset to the
      // end of the frame.
      return BytesFrame.slice(message, offset, message.getLength() - offset);
    }


    public static byte[] copyBytes(DiagFrame message, int offset, int length)
    {
      return BytesFrame.slice(message, offset, length);
    }


    public static byte[] payload(DiagFrame message)
    {
      // Uses offset 2, the same header size that matchesAfterHeader skips.
      return BytesFrame.tailOf(message, 2);
    }
  }
}
