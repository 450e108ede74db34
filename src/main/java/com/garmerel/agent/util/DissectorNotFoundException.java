/*
 * Unchecked exception that carries the frame for which no dissector was found, and builds its
 * message text from that frame. Both constructors are private.
 */
package com.garmerel.agent.util;

public class DissectorNotFoundException extends RuntimeException {

  private DiagFrame frame;

  @Override
  public String getMessage() {
    return "Dissector for telegram " + frame + " not found";
  }

  private DissectorNotFoundException(DiagFrame r) {
    frame = r;
  }

  private DiagFrame getFrame() {
    return frame;
  }

  private DissectorNotFoundException(String message) {
    super(message);
  }
}
