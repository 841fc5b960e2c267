package de.seldelia.util.observable.interfaces;

/**
 * Told by a ConnectionReader when it is idle while reconnecting.
 */
public interface ClientWatchdog
{
  public void setIdle(boolean idle);

  public boolean isIdle();
}
