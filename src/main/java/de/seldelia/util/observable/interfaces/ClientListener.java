package de.seldelia.util.observable.interfaces;

import de.seldelia.util.connection.ServletConnectionException;
import de.seldelia.util.observable.connection.ConnectionReader;

/**
 * Receives the objects that a ConnectionReader reads, and is asked to reconnect the reader when its
 * stream is lost.
 */
public interface ClientListener
{
  public void setObject(Object object);

  public void reconnect(ConnectionReader connectionReader) throws ServletConnectionException;
}
