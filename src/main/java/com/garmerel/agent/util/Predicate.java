package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public interface Predicate<T>
{
  public abstract boolean test(T paramObject);


  final class TruePredicate implements Predicate
  {
    @Override
    public final boolean test(Object paramObject)
    {
      return true;
    }
  }


  class ObjectArrayPredicate implements Predicate
  {
    private Object[] values;


    private ObjectArrayPredicate(Object[] paramArrayOfObject)
    {
      this.values = paramArrayOfObject;
    }


    public ObjectArrayPredicate()
    {
      this.values = new Object[0];
    }


    @Override
    public final boolean test(Object paramObject)
    {
      Object[] arrayOfObject = this.values;
      int i = arrayOfObject.length;
      for (int j = 0; j < i; j++)
      {
        Object localObject2 = arrayOfObject[j];
        if (localObject2.equals(paramObject))
          return true;
      }
      return false;
    }


    public static boolean isLowByteBelow48(int paramInt1, int paramInt2)
    {
      if ((0xff & paramInt1) < 48)
        return true;
      return false;
    }


    // compares both values as unsigned bytes
    public static boolean isLowByteGreater(int paramInt1, int paramInt2)
    {
      if ((0xff & paramInt1) > (0xff & paramInt2))
        return true;
      return false;
    }


    public static boolean isLowByteEqual55(int paramInt1, int paramInt2)
    {
      if ((0xff & paramInt1) == 55)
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


    private ValidationCollector(Predicate paramPredicate)
    {
      this.predicate = paramPredicate;
    }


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
    public void info(String paramString)
    {
      this.messages.add(paramString);
    }


    @Override
    public void error(String paramString)
    {
      this.messages.add(paramString);
      this.hasError = true;
    }


    @Override
    public void warning(String paramString)
    {
      this.messages.add(paramString);
    }


    @Override
    public final boolean test(Object paramObject)
    {
      if (!this.predicate.test(paramObject))
        return true;
      return false;
    }
  }


  final class MutablePredicateList
  implements Predicate
  {
    private List predicates = new ArrayList();


    private void add(Predicate paramPredicate)
    {
      this.predicates.add(paramPredicate);
    }


    @Override
    public final boolean test(Object paramObject)
    {
      Iterator localIterator = this.predicates.iterator();
      while (localIterator.hasNext())
      {
        Predicate localPredicate = (Predicate)localIterator.next();
        if (localPredicate.test(paramObject))
          return true;
      }
      return false;
    }
  }


  class AndPredicate implements Predicate
  {
    private List predicates;


    private AndPredicate(Predicate... paramArrayOfPredicate)
    {
      this(Arrays.asList(paramArrayOfPredicate));
    }


    private AndPredicate(List<Predicate> paramList)
    {
      this.predicates = paramList;
    }


    @Override
    public final boolean test(Object paramObject)
    {
      Iterator localIterator = this.predicates.iterator();
      while (localIterator.hasNext())
      {
        Predicate localPredicate = (Predicate)localIterator.next();
        if (!localPredicate.test(paramObject))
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


    private OrPredicate(Predicate... paramArrayOfPredicate)
    {
      this(Arrays.asList(paramArrayOfPredicate));
    }


    private OrPredicate(List<Predicate> paramList)
    {
      this.predicates = paramList;
    }


    @Override
    public final boolean test(Object paramObject)
    {
      Iterator localIterator = this.predicates.iterator();
      while (localIterator.hasNext())
      {
        Predicate localPredicate = (Predicate)localIterator.next();
        if (localPredicate.test(paramObject))
          return true;
      }
      return false;
    }


    public OrPredicate()
    {
      this.predicates = new ArrayList();
    }


    // checks whether the message contains the given bytes starting at offset 2
    public static boolean matchesAfterHeader(DiagFrame paramMessage, byte[] paramArrayOfByte)
    {
      if (paramMessage.getLength() < paramArrayOfByte.length + 2)
        return false;
      for (int i = 0; i < paramArrayOfByte.length; i++)
      {
        byte expected = paramArrayOfByte[i];
        if (expected != paramMessage.getByte(i + 2))
          return false;
      }
      return true;
    }


    // decodes a packed BCD byte, -1 if a nibble is not a decimal digit
    public static byte bcdToDecimal(byte paramByte)
    {
      byte low = (byte) (paramByte & 0xf);
      if (low >= 0 && low <= 9)
      {
        byte high = (byte) ((paramByte & 0xf0) >> 4);
        if (high >= 0 && high <= 9)
          return (byte) (high * 10 + low);
        return -1;
      }
      return -1;
    }


    // reports a BCD encoded date (year, month, day) that is not valid
    public static void validateDate(byte paramYear, byte paramMonth, byte paramDay, ReportSink paramReportSink)
    {
      boolean valid = true;
      byte year = bcdToDecimal(paramYear);
      if (year == -1)
        valid = false;
      byte month = bcdToDecimal(paramMonth);
      if (month == -1 || month > 12)
        valid = false;
      byte day = bcdToDecimal(paramDay);
      if (day == -1 || day > 31)
        valid = false;
      if (!isValidDate(year, month, day))
        valid = false;
      if (!valid)
      {
        StringBuilder builder = new StringBuilder("Invalid date (");
        builder.append(HexUtil.byteToHex(paramYear));
        builder.append('/');
        builder.append(HexUtil.byteToHex(paramMonth));
        builder.append('/');
        builder.append(HexUtil.byteToHex(paramDay));
        builder.append(')');
        paramReportSink.warning(builder.toString());
      }
    }


    private static boolean isValidDate(byte year, byte month, byte day)
    {
      Calendar calendar = Calendar.getInstance();
      calendar.setLenient(false);
      try
      {
        calendar.set(year + 2000, month - 1, day);
        calendar.getTimeInMillis();
        return true;
      }
      catch (IllegalArgumentException e)
      {
        return false;
      }
    }


    public static byte[] copyBytes(DiagFrame paramMessage, int offset)
    {
      return BytesFrame.slice(paramMessage, offset, paramMessage.getLength() - offset);
    }


    public static byte[] copyBytes(DiagFrame paramMessage, int offset, int length)
    {
      return BytesFrame.slice(paramMessage, offset, length);
    }


    public static byte[] payload(DiagFrame paramMessage)
    {
      return BytesFrame.tailOf(paramMessage, 2);
    }
  }
}
