package com.garmerel.agent.util;

public class CpsReadRoutine
  extends LabeledRequest
{
  private static final CpsReadRoutine instance = new CpsReadRoutine();
  
  public CpsReadRoutine()
  {
    super("ReadCPS", "22 37 FE");
  }
  
  @Override
  protected final void checkResponse(DiagFrame response, ReportSink sink, BusKind kind)
  {
    // CPS occupies the 7 bytes 5 to 11, so the frame must be 12 bytes long.
    checkLength(response, sink, 12);
    
    boolean valid = VinService.isVinRange(response, 5, 12);
    if (!valid)
    {
      String cpsHex = HexUtil.toHexFrom(response.getBytes(), 5, "");
      sink.error("invalid character in CPS (" + cpsHex + ")");
    }
  }
  
  static boolean isValid(DiagFrame response)
  {
    return VinService.isVinRange(response, 5, 12);
  }
  
  private static CpsResponse parseResponse(DiagFrame response)
  {
    return new CpsResponse(response);
  }
  
  @Override
  protected final String getSubParamNames()
  {
    return "CPS";
  }
  
  @Override
  public final TelegramResponse createResponse(DiagFrame rawIn)
  {
    return new CpsResponse(rawIn);
  }
  
  public static class CpsResponse
    extends KeyValueTelegram
  {
    private String cps;
    private boolean invalid;
    private byte[] rawCps = new byte[7];
    
    public CpsResponse(DiagFrame response)
    {
      // A readable CPS is decoded with the default charset. Otherwise the raw bytes are kept for
      // display.
      boolean valid = VinService.isVinRange(response, 5, 12);
      if (valid)
      {
        this.cps = new String(response.getBytes(), 5, 7);
      }
      else
      {
        // Requires at least 12 bytes, otherwise this copy throws.
        System.arraycopy(response.getBytes(), 5, this.rawCps, 0, 7);
        // invalid stays true only when all 7 bytes are 0xFF (-1). Any other byte clears it, and
        // the text then shows plain "invalid".
        this.invalid = true;
        for (byte b : this.rawCps) {
          if (b != -1) {
            this.invalid = false;
          }
        }
      }
    }
    
    private String describeCps()
    {
      if (this.cps != null) {
        return this.cps;
      }
      if (this.invalid) {
        return "invalid or set to default (" + HexUtil.spacedHex(this.rawCps) + ")";
      }
      return "invalid (" + HexUtil.spacedHex(this.rawCps) + ")";
    }
    
    @Override
    protected final String describe()
    {
      if (this.cps != null) {
        return "CPS : \"" + this.cps + "\"";
      }
      return "CPS : " + describeCps();
    }
    
    private String getCps()
    {
      return this.cps;
    }
    
    @Override
    protected final String getKey()
    {
      return "CPS";
    }
    
    @Override
    protected final String getValue()
    {
      return describeCps();
    }
    
    private boolean isInvalid()
    {
      return this.invalid;
    }
  }
}
