package com.garmerel.agent.util;

import java.util.List;
import java.util.Map;

/**
 * A parsed reply offered as a map and as lines, with a negative flag and a named view.
 */
public interface TelegramResponse {
  public Map toMap();
  public List getLines();
  public boolean isNegative();
  public NamedResponse asNamedResponse();
}
