/*
 * A background thread that reads objects one after another from an ObjectInputStream and passes
 * each non-null one to a ClientListener through setObject. When a read fails with an IOException,
 * it marks the optional watchdog idle and calls the listener's reconnect with itself. The loop
 * then reads from whatever stream the field holds at that point. A stream must be set, by
 * constructor or setObjectInputStream, before start(). closeThread stops the loop, and the stream
 * is closed once run ends.
 */
package de.seldelia.util.observable.connection;

import de.seldelia.util.connection.ServletConnectionException;
import de.seldelia.util.observable.interfaces.ClientListener;
import de.seldelia.util.observable.interfaces.ClientWatchdog;

import java.io.IOException;
import java.io.ObjectInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listen to ObjectStream and if incoming, sent the new object to the
 * ClientListener. If the stream is lost, the ClientListener is asked to
 * reconnect.
 */
public class ConnectionReader extends Thread {

  private static final Log log = LogFactory.getLog(ConnectionReader.class);

  private ClientWatchdog clientWatchdog = null;
  private ClientListener clientListener = null;
  private Object object = null;
  private ObjectInputStream objectInputStream = null;
  /**
   * It is volatile so that a closeThread call from another thread is seen by run. The flag is only
   * checked between reads, so a blocked readObject keeps the thread alive until data arrives or
   * the stream fails.
   */
  private volatile boolean isRunning = true;

  public ConnectionReader() {
    setName("ConnectionReader");
  }

  public ConnectionReader(ObjectInputStream ois) {
    this.objectInputStream = ois;
    setName("ConnectionReader");
  }

  public void setListener(ClientListener cl) {
    this.clientListener = cl;
  }

  public void setWatchdog(ClientWatchdog cw) {
    this.clientWatchdog = cw;
  }

  /**
   * Neither interrupts nor closes the stream. With the listener cleared, a later IOException ends
   * the loop instead of reconnecting.
   */
  public void closeThread() {
    isRunning = false;
    clientListener = null;
    log.debug("closeThread() - " + this.toString()
        + ": ConnectionReader-Object will be deleted by garbage collector!");
  }

  public void run() {
    String method = "run(): ";
    while (isRunning) {
      try {
        object = objectInputStream.readObject();
        // The flag is checked again because closeThread may have run while readObject was blocked;
        // the object is then dropped.
        if (object != null && isRunning) {
          forwardObject(object);
        }

        if (!isRunning) {
          objectInputStream.close();
          objectInputStream = null;
          log.debug("ObjectInputStream closed.");
        }

      } catch (IOException ioe) {
        // Try to reconnect the ObjectInputStream
        log.debug(method + "lost connection to ObjectInputStream");
        // A local copy keeps a concurrent closeThread from nulling the listener between the check
        // and the reconnect call.
        ClientListener listener = clientListener;
        try {

          if (isRunning && listener != null) {
            log.warn(method + "try to re-connect to ObjectInputStream because of: IOException: " + ioe.getMessage());
            
            if ( clientWatchdog != null )
              clientWatchdog.setIdle(true);
            
            // Gets this reader, so the next loop pass reads whatever stream objectInputStream then
            // holds.
            listener.reconnect(this);
          } else {
            log.debug(method + "thread finished");
            isRunning = false;
          }
        } catch (ServletConnectionException sce) {
          // A failed reconnect ends the loop for good.
          log.error(method + "Can not connect to servlet! (" + sce.getMessage() + ")");
          isRunning = false;
        } finally {
          
          if ( clientWatchdog != null )
            clientWatchdog.setIdle(false);
          
        }
      } catch (ClassNotFoundException cnfe) {
        // The class is logged and skipped; the loop carries on with the next read.
        log.error("run() runs into ClassNotFoundException:", cnfe);
      } finally {
        // Resets an idle watchdog on every path through the loop body.
        if( clientWatchdog != null && clientWatchdog.isIdle() )
          clientWatchdog.setIdle(false);
      }

    }
    // the stream is released however the loop ended
    if (objectInputStream != null) {
      try {
        objectInputStream.close();
      } catch (IOException ioe) {
        log.debug(method + "could not close ObjectInputStream: " + ioe.getMessage());
      }
    }
  }

  public void setObjectInputStream(ObjectInputStream ois) {
    this.objectInputStream = ois;
  }

  @Override
  protected void finalize() {
    log.debug("finalize(): Object " + this.toString() + " deleted by garbage collector!");
  }// finalize

  /**
   * Catching here means a listener failure for one object does not stop reading.
   */
  private void forwardObject(Object object) {
    try {
      clientListener.setObject(object);
    } catch (Exception e) {
      log.error("forwardObject() - " + this.toString() + ": Error while working with clientListener object!", e);
    }
  }

}
