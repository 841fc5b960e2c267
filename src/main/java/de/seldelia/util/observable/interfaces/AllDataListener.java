/*
 * Callback for sending all stamps, which may throw a JMSException.
 */
package de.seldelia.util.observable.interfaces;

import javax.jms.JMSException;

public interface AllDataListener
{
  public void sendAllStampsToClient() throws JMSException;
}
