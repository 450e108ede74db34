/*
 * Maps a single input object to a result object on demand.
 */
package com.garmerel.agent.util;

public interface Transformer
{
  public abstract Object transform(Object input);
}
