package com.garmerel.agent.util;

public class EraseMemoryIndexedService extends DiagnosticBase implements ValidatingService {

  private static EraseMemoryIndexedService instance = new EraseMemoryIndexedService();
  
  @Override
  public final BasicPacket createTelegram(final Object... args) {
    if (args.length == 1 && args[0] instanceof byte[]) {
      final byte[] bytes = (byte[]) args[0];
      return new EraseMemoryIndexedRequest(bytes, this);
    } else if (args.length == 1 && args[0] instanceof Integer) {
      Integer value = (Integer) args[0];
      return new EraseMemoryIndexedRequest(value, this);
    } else if (args.length == 2 && args[0] instanceof Integer && args[1] instanceof Byte) {
    	Integer value = (Integer) args[0];
    	Byte value2 = (Byte) args[1];
      return new EraseMemoryIndexedRequest(value, value2.byteValue(), this);
    } else {
      throw new IllegalArgumentException(StringUtils2.describeArray(args));
    }
  }

  public static class EraseMemoryIndexedRequest extends NamedRequest {

    private static final byte DATA_OFFSET = 6;

    private static final byte[] TEMPLATE = HexUtil.hexToBytes("");
    private static final byte[] PAYLOAD_TEMPLATE = HexUtil.hexToBytes("");

    public EraseMemoryIndexedRequest(final byte[] data, final TelegramFactory factory) {
      this(HexUtil.concat(TEMPLATE, data), factory, (byte) 0);
    }

    public EraseMemoryIndexedRequest(final Integer indexValue, final TelegramFactory factory) {
      this(buildPayload(indexValue), factory, (byte) 0);
    }

    public EraseMemoryIndexedRequest(final Integer indexValue, final byte value, final TelegramFactory factory) {
      this(buildPayloadWithOffset(indexValue, value), factory, (byte) 0);
    }
    
    private EraseMemoryIndexedRequest(final byte[] request, final TelegramFactory factory, final byte unused) {
      super("RCS_ERASEMEMORY_INDEXED", request, factory);
    }

    private static byte[] buildPayload(final Integer indexValue) {
      return buildPayloadWithOffset(indexValue, DATA_OFFSET);
    }

    private static byte[] buildPayloadWithOffset(final Integer indexValue, final byte dataOffset) {
      byte[] bytes = new byte[PAYLOAD_TEMPLATE.length];
      System.arraycopy(PAYLOAD_TEMPLATE, 0, bytes, 0, PAYLOAD_TEMPLATE.length);
      HexUtil.writeInt(bytes, DATA_OFFSET, indexValue);
      bytes[DATA_OFFSET+4] = dataOffset;
      return bytes;
    }

    @Override
    public String toString() {
      if (getLength() > 9) {
        final StringBuilder builder = new StringBuilder();
        builder.append(getName());

        builder.append(' ');
        builder.append(HexUtil.toHexRange(getBytes(), 6, 4, ""));

        if (getLength() > 10) {
          builder.append(':');
          builder.append(HexUtil.byteToHex(getBytes()[10]));
        }

        builder.append(" (");
        builder.append(super.toHexString());
        builder.append(')');

        return builder.toString();
      } else {
        return super.toString();
      }
    }

  }

}
