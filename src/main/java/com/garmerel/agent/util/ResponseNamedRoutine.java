package com.garmerel.agent.util;

class ResponseNamedRoutine extends ResponseBase implements NamedService {

  private NamedRequest request;
  private byte[] responsePrefix;
  
  private ResponseNamedRoutine(String name, String requestHex) {
	  request = new NamedRequest(name, requestHex, this);
	  responsePrefix = responsePrefixFor(request);
  }

  private NamedRequest getRequestMessage() {
	    return request;
  }

  @Override
  public final BasicPacket createTelegram(final Object... args) {
    return request;
  }

  @Override
  protected final byte[] getResponsePrefix() {
    return responsePrefix;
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
  public final BasicPacket defaultTelegram() {
	  return request;
  }

}
