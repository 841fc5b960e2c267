package de.seldelia.util.connection;

/**
 * Thrown by ServletConnection when the servlet cannot be reached or answers with an error. The key
 * names the kind of failure (e.g. "BadStatusCode", "NoServerFound"); the message carries the key
 * and, where given, its values.
 */
public class ServletConnectionException extends Exception {

  private static final long serialVersionUID = 1L;

  public ServletConnectionException(String key) {
    super(key);
  }

  public ServletConnectionException(String key, Throwable cause) {
    super(key + ": " + cause, cause);
  }

  public ServletConnectionException(String key, String value, String text) {
    super(key + ": " + value + " " + text);
  }
}
