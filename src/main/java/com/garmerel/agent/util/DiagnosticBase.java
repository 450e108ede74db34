package com.garmerel.agent.util;

class DiagnosticBase extends ResponseBase {

  private static final byte[] TEMPLATE = HexUtil.hexToBytes("");

  @Override
  protected final byte[] getRequestBytes() {
    return TEMPLATE;
  }

}
