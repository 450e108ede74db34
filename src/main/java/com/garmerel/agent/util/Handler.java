package com.garmerel.agent.util;

public interface Handler
{
  public abstract void handleInt(int paramInt);

  public abstract void handleCode(int paramInt);

  public abstract void handleString(String paramString);

  public abstract void handleFlag(boolean paramBoolean);
}
