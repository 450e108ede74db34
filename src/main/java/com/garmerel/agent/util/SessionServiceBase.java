/*
 * Generic named session-control service. It builds a request from a name and a hex string and
 * derives the expected reply prefix from it with copyWithFlag over 2 bytes. Reply checking is
 * inherited from DiagnosticSessionService. The no-argument constructor presets DSC_ES with 10 03.
 */
package com.garmerel.agent.util;

public class SessionServiceBase extends DiagnosticSessionService implements NamedService, ValidatingService {

    public SessionServiceBase(String name, String tel) {
      telegram = new NamedRequest(name, tel, this);
      // The expected reply bytes are derived from the telegram. getResponsePrefix therefore never
      // throws here, and matches uses the parent check.
      responseBytes = copyWithFlag(telegram, 2);
    }

    private NamedRequest telegram;

    private NamedRequest getTelegram() {
      return telegram;
    }

    @Override
    public final BasicPacket createTelegram(Object ... d) {
      // Ignores its arguments and always returns the same request.
      return telegram;
    }

    private byte[] responseBytes;
    @Override
    protected final byte[] getResponsePrefix() {
      return responseBytes;
    }

    @Override
    public final String getName() {
      return telegram.getName();
    }

    @Override
    public String toString() {
      return telegram.toString();
    }

    @Override
    public final BasicPacket defaultTelegram() {
      return getTelegram();
    }

    public SessionServiceBase() {
      this("DSC_ES", "10 03");
    }
}
