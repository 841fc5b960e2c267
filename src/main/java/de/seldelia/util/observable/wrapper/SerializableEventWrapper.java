/*
 * A serializable carrier for one change event: the changed value, optionally its previous value, a
 * millisecond time, an event type, a keep-alive object and a long key. Apart from the
 * constructors, every field is filled only through setters. Fields are typed Object, but most
 * setters and constructors accept only Serializable. Values stored through the Map constructor or
 * setKeepAliveValue are not checked, so serializing fails with NotSerializableException if they
 * hold anything that cannot be serialized.
 */
package de.seldelia.util.observable.wrapper;

import java.io.Serializable;
import java.util.Map;

public class SerializableEventWrapper implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  // Hier stehen die geaenderten Daten drin
  private Object _cacheValue = null;

  // Systemzeit in Millisekunden
  private long _systemTime = 0;
  // Hier stehen die vorherigen Daten des geaenderten Datums drin
  private Object _historyValue = null;

  // Keep-alive Objekt
  private Object keepAliveValue = null;
  
  // Art des Events
  private String _typeOfEvent = null;
  
  // Value of PK_GDATA_HISTORY_PRE
  private long _pkGdataHistoryPre = 0L;

  public SerializableEventWrapper(){
    super();
  }
  
  public SerializableEventWrapper( Serializable cacheValue ){
    super();
    this._cacheValue = cacheValue;
  }

  public SerializableEventWrapper( Serializable cacheValue, Serializable historyValue ){
    super();
    this._cacheValue = cacheValue;
    this._historyValue = historyValue;
  }
  
  /**
   * Stores the whole map as the changed value; no history value is set.
   */
  public SerializableEventWrapper( Map map ){
    super();
    this._cacheValue = map;
  }
  
  public Object getKeepAliveValue() {
    return keepAliveValue;
  }



  public long getSystemTime() {
    return _systemTime;
  }


  public long get_PkGdataHistoryPre() {
    return _pkGdataHistoryPre;
  }

  public Object get_cacheValue() {
    return _cacheValue;
  }

 

  public Object get_historyValue() {
    return _historyValue;
  }

  public String get_typeOfEvent() {
    return _typeOfEvent;
  }

  /**
   * Accepts any Object, unlike the other value setters.
   */
  public void setKeepAliveValue(Object keepAliveValue) {
    this.keepAliveValue = keepAliveValue;
  }

  public void setSystemTime(long time) {
    this._systemTime = time;
  }

  public void set_PkGdataHistoryPre(long pkGdataHistoryPre) {
   this._pkGdataHistoryPre = pkGdataHistoryPre;
  }

  public void set_cacheValue(Serializable value) {
    this._cacheValue = value;
  }



  public void set_historyValue(Serializable value) {
    this._historyValue = value;
  }

  public void set_typeOfEvent(String ofEvent) {
    this._typeOfEvent = ofEvent;
  }
}
