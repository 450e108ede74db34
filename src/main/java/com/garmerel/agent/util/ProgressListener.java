package com.garmerel.agent.util;

public interface ProgressListener
{
  public abstract void setTotal(int total);

  public abstract void setProgress(int progress);

  public abstract void setMessage(String message);

  public abstract void setFinished(boolean finished);
}
