package com.garmerel.agent.util;

/**
 * <p>
 * Stores data items by key.
 * </p>
 */
public interface Store
{
  public abstract Object get(String key);

  public abstract void put(String key, Object value);
}
