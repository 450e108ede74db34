package com.garmerel.agent.util;

public class ActiveDiagnosticSessionService
  extends ServiceRequest
  implements NamedService
{
  private final NamedRequest request = new NamedRequest("ReadActiveDiagnosticSession", "22 F1 86", this);
  
  /**
   * Positive-response prefix: 0x62 is the ReadDataByIdentifier request byte 0x22 plus 0x40.
   */
  private final static byte[] responseId = HexUtil.hexToBytes("62 F1 86");
  
  private static final byte[] allSessionTypes = HexUtil.hexToBytes("01,02,03,04,41,42,43");
  
  private static final byte[] defaultStatuses = HexUtil.hexToBytes("00,81,82");
  
  private static final byte[] extendedStatusesLegacy = HexUtil.hexToBytes("00,81,82,83,84,85,FF");
  
  private static final byte[] extendedStatuses = HexUtil.hexToBytes("00,81,82,83,84,85,86,FF");
  
  private static final byte[] programmingStatuses = HexUtil.hexToBytes("01,02,03,04,05,06,07,08,09");
  
  private static final byte[] codingStatuses = HexUtil.hexToBytes("01,02");
  
  private static final ActiveDiagnosticSessionService instance = new ActiveDiagnosticSessionService();
  
  public static ActiveDiagnosticSessionResponse parseResponse(DiagFrame response)
  {
    return new ActiveDiagnosticSessionResponse(response);
  }
  
  @Override
  public final void checkResponse(DiagFrame response, ReportSink sink, BusKind kind)
  {
    int len = response.getLength();
    // On _35UP a 6-byte reply is expected, and a 7-byte one that carries a status is only a
    // warning. Every other bus kind requires 7 bytes. Parsing continues after a length error.
    if (kind == BusKind._35UP)
    {
      if (len != 6) {
        if (len == 7) {
          sink.warning("wrong length of response telegram expected : 6 but is : " + len);
        } else {
          sink.error("wrong length of response telegram expected : 6 but is : " + len);
        }
      }
    }
    else if (len != 7) {
      sink.error("wrong length of response telegram expected : 7 but is : " + len);
    }
    ActiveDiagnosticSessionResponse parsed = parseResponse(response);
    byte session = parsed.getSession();
    validateSession(session, sink);
    // The status is validated only when the frame is exactly 7 bytes long.
    if (parsed.hasStatus()) {
      byte status = parsed.getStatus();
      validateSessionStatus(session, status, sink, kind);
    }
  }
  
  private static void validateSession(byte session, ReportSink sink)
  {
    if (!HexUtil.containsByte(allSessionTypes, session)) {
      sink.error("Invalid ActiveDiagnosticSession (" + HexUtil.byteToHex(session) + ")");
    }
  }
  
  /**
   * Each of sessions 1, 2, 3 and 0x41 has its own set of allowed statuses. Sessions 4, 0x42 and
   * 0x43 pass without a status check. ActiveSessionStateService also calls this method with its
   * state byte.
   */
  static void validateSessionStatus(byte session, byte status, ReportSink sink, BusKind kind)
  {
    if (session == 1)
    {
      if (!HexUtil.containsByte(defaultStatuses, status)) {
        sink.error("Invalid ActiveDiagnosticSessionStatus for DefaultSession");
      }
    }
    else if (session == 3)
    {
      // L6 and L7 use the shorter extended set, which lacks 0x86.
      if ((kind == BusKind.L6) || (kind == BusKind.L7))
      {
        if (!HexUtil.containsByte(extendedStatusesLegacy, status)) {
          sink.error("Invalid ActiveDiagnosticSessionStatus for ExtendedDiagnosticSession");
        }
      }
      else if (!HexUtil.containsByte(extendedStatuses, status)) {
        sink.error("Invalid ActiveDiagnosticSessionStatus for ExtendedDiagnosticSession");
      }
    }
    else if (session == 2)
    {
      if (!HexUtil.containsByte(programmingStatuses, status)) {
        sink.error("Invalid ActiveDiagnosticSessionStatus for ProgrammingSession");
      }
    }
    else if ((session == 65) && 
      (!HexUtil.containsByte(codingStatuses, status))) {
      sink.error("Invalid ActiveDiagnosticSessionStatus for CodingSession");
    }
  }
  
  @Override
  protected final byte[] getResponsePrefix()
  {
    return responseId;
  }
  
  @Override
  public final BasicPacket createTelegram(Object... args)
  {
    // Arguments are ignored, and the same shared request instance is always returned.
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
    return parseResponse(rawIn);
  }
  
  @Override
  public final BasicPacket defaultTelegram()
  {
    return this.request;
  }
  
  public static class ActiveDiagnosticSessionResponse
    extends KeyValueTelegram
  {
    private byte session;
    private byte status;
    private boolean hasStatus = false;
    
    public ActiveDiagnosticSessionResponse(DiagFrame response)
    {
      this.session = response.getByte(5);
      // Without a status byte, status stays 0 and hasStatus() is false, so callers must check
      // hasStatus() before using getStatus().
      this.hasStatus = (response.getLength() == 7);
      if (this.hasStatus) {
        this.status = response.getByte(6);
      }
    }
    
    private String formatSession()
    {
      // The SessionNames lookup key is the session hex alone, or the session hex followed by the
      // status hex when a status is present.
      if (this.hasStatus) {
        return HexUtil.byteToHex(this.session) + HexUtil.byteToHex(this.status);
      }
      return HexUtil.byteToHex(this.session);
    }
    
    public final byte getSession()
    {
      return this.session;
    }
    
    public final boolean hasStatus()
    {
      return this.hasStatus;
    }
    
    public final byte getStatus()
    {
      return this.status;
    }
    
    @Override
    protected final String getKey()
    {
      return "Active Session";
    }
    
    @Override
    protected final String getValue()
    {
      return describeSession();
    }
    
    @Override
    public String toString()
    {
      return super.toString();
    }
    
    public final String describeSession()
    {
      return formatSession() + " - " + SessionNames.nameOf(formatSession());
    }
  }
}
