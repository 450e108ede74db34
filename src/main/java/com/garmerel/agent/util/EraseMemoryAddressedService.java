package com.garmerel.agent.util;

public class EraseMemoryAddressedService extends DiagnosticBase implements ValidatingService {

  @Override
  public final BasicPacket createTelegram(final Object... args) {
    if (args.length == 2 && args[0] instanceof Integer && args[1] instanceof Integer) {
      final Integer address = (Integer) args[0];
      final Integer size = (Integer) args[1];
      return new EraseMemoryAddressedRequest(address, size, this);
    } else {
      throw new IllegalArgumentException(StringUtils2.describeArray(args));
    }
  }

  public static class EraseMemoryAddressedRequest extends NamedRequest {

    private static final byte[] TEMPLATE = HexUtil.hexToBytes("");

    public EraseMemoryAddressedRequest(final int address, final int size, final TelegramFactory factory) {
      super("RC_ERASEMEMORY_ADRESSED", buildTemplate(address, size), factory);
    }

    private static byte[] buildTemplate(final int address, final int size) {
      byte[] bytes = new byte[15];
      System.arraycopy(TEMPLATE, 0, bytes, 0, TEMPLATE.length);
      HexUtil.writeInt(bytes, 6, address);
      HexUtil.writeInt(bytes, 10, size);
      return bytes;
    }

    @Override
    public String toString() {
      if (getLength() > 13) {
        final StringBuilder builder = new StringBuilder();
        builder.append(getName());

        builder.append(' ');
        builder.append(HexUtil.toHexRange(getBytes(), 6, 4, ""));
        builder.append(':');
        builder.append(HexUtil.toHexRange(getBytes(), 10, 4, ""));

        if (getLength() > 14) {
          builder.append(':');
          builder.append(HexUtil.byteToHex(getBytes()[14]));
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
