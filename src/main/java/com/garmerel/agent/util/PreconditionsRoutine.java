package com.garmerel.agent.util;

import java.util.LinkedHashMap;

public class PreconditionsRoutine extends RoutineControlBase implements NamedService {
	
  private static PreconditionsRoutine instance = new PreconditionsRoutine();
  
  private final NamedRequest request = new NamedRequest("", "", this);
  
  private static final PreconditionTexts PRECONDITION_TEXTS = new PreconditionTexts();
  
  public static PreconditionsResult newResult(DiagFrame response) {
    return new PreconditionsResult(response);
  }
	
  private NamedRequest getRequestMessage() {
	    return request;
  }
	
  @Override
  public final BasicPacket createTelegram(final Object... args) {
    return request;
  }

  @Override
  public final String getName() {
    return request.getName();
  }
	
  @Override
  public String toString() {
    return request.toString();
  }

  @Override
  public final TelegramResponse createResponse(DiagFrame response) {
    return newResult(response);
  }

  @Override
  public final BasicPacket defaultTelegram() {
    return request;
  }

  public static class PreconditionsResult extends TelegramPayloadInfo {

    public PreconditionsResult(DiagFrame response) {
      super(response, 6);
    }

    @Override
    protected final String getKey() {
      return "Preconditions";
    }

    public final String describeBytes() {
      StringBuilder builder = new StringBuilder();
      for (byte code : getBytes()) {
        if (builder.length() > 0) {
          builder.append(", ");
        }
        builder.append(PRECONDITION_TEXTS.describe(code));
      }
      return builder.toString();
    }

    @Override
    protected final String getValue() {
      return describeBytes();
    }

    private byte[] getBytes() {
      return payload;
    }

  }

  static class PreconditionTexts extends LinkedHashMap<Byte, String> {

    public PreconditionTexts() {
      parseEntry("1=engine running.");
      parseEntry("2=immobilizer system not being unlocked.");
      parseEntry("3=gear box input speed not being zero.");
      parseEntry("4=gear box output speed not being zero.");
      parseEntry("5=vehicle's speed not being zero.");
      parseEntry("6=control active.");
      parseEntry("7=ignition needing restart. Ignition off-on is required.");
      parseEntry("8=programming voltage being insufficient.");
      parseEntry("9=ignition being off (clamp 15 is off).");
      parseEntry("10=vehicle's electrical system voltage being too low.");
      parseEntry("11=temperature being too high.");
      parseEntry("12=temperature being too low.");
      parseEntry("13=---");
    }

    // unknown codes are described by the reserved range they fall into
    public final String describe(byte key) {
      String value = super.get(key);
      if (value == null) {
        final int keyValue = (key < 0 ? 256 + key : key);
        if (keyValue < 128) {
          value = "HIS reserved";
        } else if (keyValue >= 128 && keyValue <= 191) {
          value = "manufacturer reserved";
        } else if (keyValue >= 192) {
          value = "supplier reserved";
        } else {
          value = "unexpected";
        }
      }
      return value + " (" + HexUtil.byteToHex(key) + ")";
    }

    private void parseEntry(String keyValue) {
      String[] keyValues = Setting.splitToArray(keyValue, '=');
      put((byte) Integer.parseInt(keyValues[0]), keyValues[1]);
    }

  }

}
