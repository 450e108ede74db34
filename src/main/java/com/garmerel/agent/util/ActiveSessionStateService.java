package com.garmerel.agent.util;

public class ActiveSessionStateService
  extends ServiceRequest
  implements NamedService
{
  private final NamedRequest request = new NamedRequest("ReadActiveSessionState", "22 F1 00", this);
  
  private final static byte[] responseId = HexUtil.hexToBytes("62 F1 00");
  
  private static final ActiveSessionStateService instance = new ActiveSessionStateService();
  
  private static ActiveSessionStateResponse parseResponse(DiagFrame response)
  {
    return new ActiveSessionStateResponse(response);
  }
  
  @Override
  public final void checkResponse(DiagFrame response, ReportSink sink, BusKind kind)
  {
    // Expects session at byte 5, state at 6 and the two flags at 7 and 8. The response is parsed
    // even if the length check reports an error.
    checkLength(response, sink, 9);
    ActiveSessionStateResponse parsed = parseResponse(response);
    // The state is validated under the same per-session rules as the 22 F1 86 status, but the
    // session itself is not checked against a list of known sessions here.
    ActiveDiagnosticSessionService.validateSessionStatus(parsed.getSession(), parsed.getState(), sink, kind);
  }
  
  @Override
  protected final byte[] getResponsePrefix()
  {
    return responseId;
  }
  
  @Override
  public final BasicPacket createTelegram(Object... args)
  {
    return this.request;
  }
  
  private NamedRequest getRequest()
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
    return parseResponse(rawIn);
  }
  
  @Override
  public final BasicPacket defaultTelegram()
  {
    return this.request;
  }
  
  public static class ActiveSessionStateResponse
    extends KeyValueTelegram
  {
    private byte session;
    private byte state;
    private byte flagA;
    private byte flagB;
    
    public ActiveSessionStateResponse(DiagFrame response)
    {
      this.session = response.getByte(5);
      this.state = response.getByte(6);
      this.flagA = response.getByte(7);
      this.flagB = response.getByte(8);
    }
    
    private String formatState()
    {
      return HexUtil.byteToHex(this.session) + HexUtil.byteToHex(this.state);
    }
    
    public final byte getSession()
    {
      return this.session;
    }
    
    public final byte getState()
    {
      return this.state;
    }
    
    private byte getFlagA()
    {
      return this.flagA;
    }
    
    private byte getFlagB()
    {
      return this.flagB;
    }
    
    @Override
    protected final String getKey()
    {
      return "Active Session State";
    }
    
    @Override
    protected final String getValue()
    {
      return formatState() + " - " + SessionNames.nameOf(formatState());
    }
    
    private String describeState()
    {
      return formatState() + " - " + SessionNames.nameOf(formatState());
    }
    
    private int toInt()
    {
      // Session is the high byte and state the low byte, both masked to avoid sign extension. For
      // example, session 0x02 with state 0x81 gives 0x0281 = 641.
      return ((this.session & 0xFF) << 8) + (this.state & 0xFF);
    }
    
    @Override
    public String toString()
    {
      StringBuilder buffer = new StringBuilder(8);
      HexUtil.appendUnsignedByte(buffer, this.session);
      HexUtil.appendUnsignedByte(buffer, this.state);
      
      HexUtil.appendUnsignedByte(buffer, this.flagA);
      HexUtil.appendUnsignedByte(buffer, this.flagB);
      
      return buffer.toString();
    }
  }
}
