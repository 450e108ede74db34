/*
 * Checks positive session-control replies. matches accepts a frame through the parent prefix check
 * when a subclass supplies a prefix, otherwise through 0x50 at byte 2. checkResponse logs an error
 * when the length is not 4 or 8, parses the frame into a SessionResponse and, when both
 * acknowledgement times were present, compares them against limits chosen by session type and bus
 * kind. Limit violations become warnings, and a reply without times produces only an info message.
 * createResponse returns the same parsed SessionResponse without running any checks.
 */
package com.garmerel.agent.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiagnosticSessionService extends ServiceRequest {

  /**
   * Default-session limits in ms for L6 (P2 and P2*) and L7. These fields are static and not
   * final, so all instances share them.
   */
  private static int maxP2Limit = 1000;
  private static int maxP2ExtendedLimit = 30000;
  private static int maxP2L7Limit = 500;

  private static int maxP2ExtendedL7Limit = 5000;

  /**
   * On _35UP the default session must report exactly these values, not merely stay below them.
   */
  private static int defaultStdAckTime = 50;
  private static int defaultExtAckTime = 5000;

  /**
   * Used for coding, extended and unknown sessions on _35UP, where only P2 is compared.
   */
  private static final int maxP2Up300Limit = 300;

  /**
   * Used for the programming session on _35UP, and for P2 of non-default, non-programming sessions
   * on L7.
   */
  private static final int maxP2StdLimit500 = 500;
  private static final int maxP2ExtLimit30000 = 30000;

  private static DiagnosticSessionService instance = new DiagnosticSessionService();

  @Override
  protected final void checkResponse(DiagFrame response, ReportSink log, BusKind busDomain) {
    // A wrong length only logs an error and parsing still goes ahead; a 4-byte reply then yields
    // both times as -1.
    int len = response.getLength();
    if (len != 4 && len != 8) {
      log.error("wrong length of response telegram");
    }
    SessionResponse sres = parseSession(response);
    int timeInMs = sres.getStandardAckTime();
    int timeExtInMs = sres.getExtendedAckTime();

    // Both times stay -1 when the frame has 7 bytes or fewer, so only the info message is logged
    // then.
    if (timeInMs >= 0 && timeExtInMs >= 0) {
      checkAckTimes(sres, busDomain, log);
    } else {
      log.info("P2 Server max and P2* Server max not reported in " + sres.getSessionName());
    }
  }

  private static void checkAckTimes(SessionResponse sres, BusKind busDomain, ReportSink log) {
    int standardAckTime = sres.getStandardAckTime();
    int extendedAckTime = sres.getExtendedAckTime();

    // The session type is byte 3 of the reply. Type 0x03 has no case of its own and falls to
    // default, like 0x41 and any unknown type.
    switch (sres.getSessionType()) {
      case 0x01 :
        // A bus kind other than L6, L7 or _35UP gets no timing checks in the default session.
        if (busDomain == BusKind.L6) {
          if (standardAckTime > maxP2Limit) {
            log.warning("P2 Server max above maximum allowed standard acknowledgement time in " + sres.getSessionName() + ": " + standardAckTime + " > " + maxP2Limit + " ms");
          }
          if (extendedAckTime > maxP2ExtendedLimit) {
            log.warning("P2* Server max above maximum allowed extended acknowledgement time in " + sres.getSessionName() + ": " + extendedAckTime + " > " + maxP2ExtendedLimit + " ms");
          }
        } else if (busDomain == BusKind.L7) {
          if (standardAckTime > maxP2L7Limit) {
            log.warning("P2 Server max above maximum allowed standard acknowledgement time in " + sres.getSessionName() + ": " + standardAckTime + " > " + maxP2L7Limit + " ms");
          }
          if (extendedAckTime > maxP2ExtendedL7Limit) {
            log.warning("P2* Server max above maximum allowed extended acknowledgement time in " + sres.getSessionName() + ": " + extendedAckTime + " > " + maxP2ExtendedL7Limit + " ms");
          }
        } else if (busDomain == BusKind._35UP) {
          // Equality, not an upper bound: on _35UP a reported 40 ms warns just as 60 ms does.
          if (standardAckTime != defaultStdAckTime) {
            log.warning("Reported P2 Server max (" + standardAckTime + "ms) does not equal standard acknowledgement time (" + defaultStdAckTime + "ms) in " + sres.getSessionName());
          }
          if (extendedAckTime != defaultExtAckTime) {
            log.warning("P2* Server max does not equal extended acknowledgement time in " + sres.getSessionName() + ": " + extendedAckTime + " != " + defaultExtAckTime + " ms");
          }
        }
        break;
      // In the programming session only _35UP is compared; every other bus kind produces no
      // warnings.
      case 0x02 :
        if (busDomain == BusKind._35UP) {
          if (standardAckTime > maxP2StdLimit500) {
            log.warning("P2 Server max above maximum allowed standard acknowledgement time in " + sres.getSessionName() + ": " + standardAckTime + " > " + maxP2StdLimit500 + " ms");
          }
          if (extendedAckTime > maxP2ExtLimit30000) {
            log.warning("P2* Server max (" + extendedAckTime + "ms) above maximum allowed extended acknowledgement time (" + maxP2ExtLimit30000 + "ms) in " + sres.getSessionName());
          }
        } else if (busDomain == BusKind.L7) {
        }
        break;
      // These sessions compare only the standard time; P2* is not checked. For example, on _35UP a
      // P2 of 350 ms warns because it exceeds 300.
      case 0x41 :
      default :
        if (busDomain == BusKind._35UP) {
          if (standardAckTime > maxP2Up300Limit) {
            log.warning("P2 Server max above maximum allowed standard acknowledgement time in " + sres.getSessionName() + ": " + standardAckTime + " > " + maxP2Up300Limit + " ms");
          }
        } else if (busDomain == BusKind.L7) {
          if (standardAckTime > maxP2StdLimit500) {
            log.warning("P2 Server max above maximum allowed standard acknowledgement time in " + sres.getSessionName() + ": " + standardAckTime + " > " + maxP2StdLimit500 + " ms");
          }
        }
        break;
    }
  }

  /**
   * Parsing never fails on an unknown session type; it falls back to an UnknownSession name.
   */
  private static SessionResponse parseSession(DiagFrame response) {
    return new SessionResponse(response);
  }

  @Override
  public final boolean matches(DiagFrame response) {
    // The base class throws UnsupportedOperationException from getResponsePrefix. Subclasses that
    // return bytes are validated by the parent check. Otherwise any frame of 4 or more bytes with
    // 0x50 at byte 2 passes.
    try {
      getResponsePrefix();
      return super.matches(response);
    } catch (UnsupportedOperationException ex) {
      // no request bytes configured: accept any positive session control response
      return
        response.getLength() >= 4
        && response.getByte(2) == (byte) 0x50;
    }
  }

  /**
   * Parsed reply. The session type is read from byte 3, and the times are read only when the frame
   * holds them, 8 bytes or more.
   */
  public static class SessionResponse extends MapTelegramBase {

    private final byte    sessionType;
    private final String  sessionName;

    private int standardAckTime = -1;
    private int extendedAckTime = -1;

    public SessionResponse(DiagFrame response) {
      // The raw byte 3 picks the name; any value other than 01, 02, 03 or 41 becomes
      // UnknownSession with the byte in hex.
      sessionType = response.getByte(3);

      if (sessionType == 0x01) {
        sessionName = "DefaultSession";
      } else  if (sessionType == 0x02) {
        sessionName = "ProgrammingSession";
      } else  if (sessionType == 0x03) {
        sessionName = "ExtendedDiagnosticSession";
      } else  if (sessionType == 0x41) {
        sessionName = "CodingSession";
      } else {
        sessionName = "UnknownSession(" + HexUtil.byteToHex(sessionType) + ")";
      }

      // Times are read only from frames of 8 bytes or more. The standard time comes from offset 4,
      // and the extended time from offset 6 multiplied by 10, so a raw 500 becomes 5000 ms.
      if (response.getLength() > 7) {
        standardAckTime = response.getIntAt(4);
        // P2* is transmitted in units of 10 ms
        extendedAckTime = response.getIntAt(4+2) * 10;
      }
    }


    @Override
    public final Map toMap() {
        // When the times were not read, the map is empty and a short reply shows no timing fields.
        if (standardAckTime >= 0) {
          Map map = new LinkedHashMap();
          map.put("P2  Server max", standardAckTime + " ms");
          map.put("P2* Server max", extendedAckTime + " ms");
          return map;
        } else {
          return Collections.emptyMap();
        }
    }

    public final String getSessionName() {
      return sessionName;
    }

    public final int getStandardAckTime() {
      return standardAckTime;
    }

    public final int getExtendedAckTime() {
      return extendedAckTime;
    }

    /**
     * Private, but checkAckTimes can still call it because it lies in the enclosing class.
     */
    private byte getSessionType() {
        return sessionType;
    }
  }

  /**
   * Always throws, which is what switches matches to its byte-2 fallback.
   */
  @Override
  protected byte[] getResponsePrefix() {
    throw new UnsupportedOperationException();
  }

  /**
   * Parses only. The length and limit checks run in checkResponse, not here.
   */
  @Override
  public final TelegramResponse createResponse(DiagFrame response) {
    return parseSession(response);
  }
}
