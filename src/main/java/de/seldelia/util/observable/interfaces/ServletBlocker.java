/*
 * Lets callers check a running state and ask it to stop.
 */
package de.seldelia.util.observable.interfaces;

public interface ServletBlocker {

  public boolean isRunning();
  
  public void stopRunning();
  
}
