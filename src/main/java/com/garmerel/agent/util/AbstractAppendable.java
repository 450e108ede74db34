package com.garmerel.agent.util;

import java.io.IOException;

/**
 * Appendable whose subclasses only implement append(CharSequence).
 */
public abstract class AbstractAppendable implements Appendable {

  @Override
  public abstract Appendable append(CharSequence csq) throws IOException;

  @Override
  public Appendable append(CharSequence csq, int start, int end) throws IOException {
    return append((csq == null ? "null" : csq).subSequence(start, end));
  }

  @Override
  public Appendable append(char c) throws IOException {
    return append(String.valueOf(c));
  }
}
