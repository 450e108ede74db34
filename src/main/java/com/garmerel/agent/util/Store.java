package com.garmerel.agent.util;

/**
 * <p>
 * Stores data items by key.
 * </p>
 */
public interface Store
{
  public abstract Object get(String paramString);

  public abstract void put(String paramString, Object paramObject);
}
