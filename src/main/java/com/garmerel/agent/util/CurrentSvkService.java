package com.garmerel.agent.util;

public class CurrentSvkService
  extends SvkService
  implements NamedService
{
  private static final CurrentSvkService instance = new CurrentSvkService();
  
  private static final byte[] svkIds = HexUtil.hexToBytes("09,0A,0B,0C,0D,0E,0F");
  
  private final NamedRequest request = new NamedRequest("ReadCurrentSVK", "22 F1 01", this);
  
  @Override
  public final SvkService.SvkTelegram parse(DiagFrame response)
  {
    return create(response, "current SVK");
  }
  
  @Override
  public final boolean matches(DiagFrame response)
  {
    // The length check guarantees byte 4 is readable and that data follows. Only a value of 1 at
    // byte 4 counts as a current SVK.
    if ((!super.matches(response)) || (response.getLength() <= 5)) {
      return false;
    }
    byte identifierLowByte = response.getByte(4);
    return identifierLowByte == 1;
  }
  
  private static boolean containsByte(byte b, byte[] interestingSet)
  {
    for (byte interesting : interestingSet) {
      if (b == interesting) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  protected final void validateSvk(SvkService.SvkTelegram response, ReportSink sink)
  {
    // TEK outside 09 to 0F is reported only as a warning.
    byte tek = response.getTimeCode();
    if (!containsByte(tek, svkIds)) {
      sink.warning("TEK (" + HexUtil.byteToHex(tek) + ") invalid in SVK-Aktuell");
    }
    if (response.isExtended())
    {
      byte progSystemType = response.getProgSystemType();
      // Only 0, 1 and 0xFF, which is -1 as a signed byte, are accepted. Any other value is a
      // warning, not an error.
      if ((progSystemType != 0) && (progSystemType != 1) && (progSystemType != -1)) {
        sink.warning("programmingDeviceType (" + HexUtil.byteToHex(progSystemType) + ") invalid in SVK-Aktuell");
      }
    }
  }
  
  @Override
  public final BasicPacket createTelegram(Object... args)
  {
    return this.request;
  }
  
  public final NamedRequest getRequest()
  {
    return this.request;
  }
  
  @Override
  public final String getName()
  {
    return this.request.getName();
  }
  
  @Override
  public String toString()
  {
    return this.request.toString();
  }
  
  @Override
  public final TelegramResponse createResponse(DiagFrame rawIn)
  {
    return parse(rawIn);
  }
  
  @Override
  public final BasicPacket defaultTelegram()
  {
    return this.request;
  }
}
