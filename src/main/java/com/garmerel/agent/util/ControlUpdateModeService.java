package com.garmerel.agent.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class ControlUpdateModeService extends FixedOffsetBase implements TelegramFactory {
	
  private static ControlUpdateModeService instance = new ControlUpdateModeService();
	
  private static final byte[] TEMPLATE = HexUtil.hexToBytes("");
	
  private ControlUpdateModeRequest createRequest(Object... args) {
    if (args.length == 1 && args[0] instanceof UpdateMode) {
      return new ControlUpdateModeRequest((UpdateMode)args[0], this);
    } else 
    if (args.length == 1 && args[0] instanceof Byte) {
      return new ControlUpdateModeRequest(((Byte)args[0]).byteValue(), this);
    }
    throw new IllegalArgumentException(StringUtils2.describeArray(args));
  }
	
  @Override
  protected final byte[] getResponsePrefix() {
    return TEMPLATE;
  }
	
  @Override
  public final BasicPacket createTelegram(Object[] args) {
    return createRequest(args);
  }
	
  public enum UpdateMode {
    DEFAULT, HTTP;
		
    private static UpdateMode[] valuesCopy() {
      return values().clone();
    }
		
    private static UpdateMode parse(String text) {
      return Enum.valueOf(UpdateMode.class, text);
    }
  }
	
  public static class ControlUpdateModeRequest extends NamedRequest {

    private static final byte[] TEMPLATE = HexUtil.hexToBytes("");

    public ControlUpdateModeRequest(final UpdateMode mode, final TelegramFactory factory) {
      this((byte) mode.ordinal(), factory);
    }
    
    public ControlUpdateModeRequest(final byte mode, final TelegramFactory factory) {
      super("RCS_ControlUpdateMode", buildTemplate(mode), factory);
    }
    
    private static byte[] buildTemplate(final byte mode) {
      byte[] bytes = Arrays.copyOf(TEMPLATE, TEMPLATE.length);
      bytes[4] = mode;
      return bytes;
    }
    
    private static byte[] buildFrame(final byte mode, int canId, int length, short tag, 
        byte[] data) {
      byte[] bytes = new byte[data.length + 16];
      bytes[0] = 0x31;
      bytes[1] = 0x01;
      bytes[2] = (byte) 0xF7;
      bytes[3] = 0x66;
      bytes[4] = mode;
      HexUtil.writeInt(bytes, 5, canId);
      HexUtil.writeInt(bytes, 9, length);
      HexUtil.writeShort(bytes, 13, tag);
      bytes[15] = (byte) data.length;
      System.arraycopy(data, 0, bytes, 16, data.length);
      return bytes;
    }
    
    public ControlUpdateModeRequest(final byte mode, int canId, int length, short tag, byte[] data) {
      super("SendCanFrameStart", buildFrame(mode, canId, length, tag, data), null);
    }

    private ControlUpdateModeRequest(final byte mode, int canId, int length, short tag, 
        String data) {
      super("SendCanFrameStart", buildFrame(mode, canId, length, tag, HexUtil.hexToBytes(data)), 
          null);
    }

    public static byte[] encodeAscii(String text) {
      if (text.length() > 7) {
        text = text.substring(text.length() - 7);
      }
      try {
        return text.getBytes("US-ASCII");
      } catch (UnsupportedEncodingException e) {
        throw new RuntimeException(e);
      }
    }

    private ControlUpdateModeRequest(final String data) {
      this((byte) 0x1F, 0xFFFFFFA0, 3, (short) 0xFF80, encodeAscii(data));
    }

    private static byte[] buildStopPayload(final short tag) {
      byte[] payload = HexUtil.hexToBytes("31 02 F7 66 00 00");
      HexUtil.writeShort(payload, 4, tag);
      return payload;
    }

    public ControlUpdateModeRequest(final short tag) {
      super("SendCanFrameStop", buildStopPayload(tag), null);
    }

    public ControlUpdateModeRequest() {
      this((short) 0xFF80);
    }

  }

}
