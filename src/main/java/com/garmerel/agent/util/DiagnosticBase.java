package com.garmerel.agent.util;

class DiagnosticBase extends ResponseBase {

  private static final byte[] TEMPLATE = HexUtil.hexToBytes("");

  @Override
  protected final byte[] getResponsePrefix() {
    return TEMPLATE;
  }

}
