/*
 * Callbacks for pinging (may throw JMSException), cleanup, client name and shutdown marking.
 */
package de.seldelia.util.observable.interfaces;

import javax.jms.JMSException;

public interface PingThreadListener
{
  public void ping() throws JMSException;
  public void cleanUp();
  public String getClientName();
  public void setMarkedForShutdown(boolean markedForShutdown);
}
