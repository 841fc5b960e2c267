package de.seldelia.util.properties;

import java.awt.Color;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PropertyHandler
 * Handles the reading of the properties.
 */

public class PropertyHandler
extends Properties
{
  private final static Log log = LogFactory.getLog(PropertyHandler.class);

  // The propertyfilename
  String propertyFileName="";
  // With of without warning log when a property is not found
  boolean warn = false;

  public PropertyHandler()
  {
    super();
  }

  /**
   * @param fileName is the file to be opened
   */
  public PropertyHandler(String fileName)
  {
    super();
    loadPropertyFile(fileName);
  }

  /**
   * Fetch a property out of this file. Default might be given
   *
   * @param pName PropertyName
   * @param pDefault this value will be taken if the property is not found or invalid
   * @return value of the property
   */
  public boolean getBoolean(String pName, boolean pDefault)
  {
    String sMethodName = "getBoolean";
    boolean pRet = false;

    String prop = super.getProperty(pName);
    if (prop == null)
    {
      if( warn )
        log.warn(sMethodName + ": property '"+pName+"' not found !! Use given default '" +pDefault+"' ("+propertyFileName+")");
      return pDefault;
    }

    prop = prop.trim();

    if( !prop.equalsIgnoreCase("true") && !prop.equalsIgnoreCase("false") )
    {
      log.error(sMethodName + ": property '"+pName+"' must be 'true' or 'false' and not '" +prop+"' ! Return default value.");
      return pDefault;
    }

    pRet = Boolean.valueOf(prop).booleanValue();
    return pRet;
  } // getBoolean()


  /**
   * Fetch a color out of this file. Default might be given
   *
   * @param pName PropertyName
   * @param pDefault this value will be taken if the property is not found/not 3 colorvalues/a value outside 0 to 255
   * @return Actual color
   */
  public Color getColor(String pName, Color pDefault)
  {
    String sMethodName = "getColor()";

    String prop = super.getProperty(pName);
    if( prop == null )
    {
      // Silent mode. Don't Warn.
      if( warn )
        log.warn(sMethodName + ": property '"+pName+"' not found !! Use given default '" +pDefault.toString()+"' ("+propertyFileName+")");
      return pDefault;
    }

    prop = prop.trim();
    StringTokenizer st = new StringTokenizer(prop,",");
    if( st.countTokens() != 3 )
    {
      if( warn )
        log.warn(sMethodName + ": property '"+pName+"' doesn't contain 3 color values !! Use given default '" +pDefault.toString()+"' ("+propertyFileName+")");
      return pDefault;
    }

    int [] cols = new int[st.countTokens()];
    int i=0;
    while( st.hasMoreTokens() )
    {
      String token = st.nextToken().trim();
      int intVal = 0;
      try
      {
        intVal = Integer.parseInt(token);
      }
      catch(NumberFormatException e)
      {
        log.error(sMethodName + ": token '"+ token +"' is not an integer value ! Use '0'. ");
        intVal = 0;
      }
      cols[i]=intVal; i++;
    }
    Color pRet = pDefault;
    try
    {
      pRet = new Color(cols[0],cols[1],cols[2]);
    }
    catch(IllegalArgumentException e)
    {
      // a value outside 0 to 255: the given default
    }
    return pRet;
  } // getColor()


  /**
   * Fetch a property out of this file. Default might be given
   *
   * @param pName PropertyName
   * @return value of the property
   */
  public double getDouble(String pName, double pDefault)
  {
    String sMethodName = "getDouble";
    double pRet = 0.0;

    String prop = super.getProperty(pName);
    if( prop == null ) // property not found
    {
      // Silent mode. Don't Warn.
      if( warn )
        log.warn(sMethodName + ": property '"+pName+"' not found !! Use given default '" +pDefault+"' ("+propertyFileName+")");
      return pDefault;
    }

    prop = prop.trim();

    try
    {
      pRet = Double.parseDouble(prop);
    }
    catch (NumberFormatException e)
    {
      log.error(sMethodName + ": property '"+pName+"' is not a double value: '" +prop+"' ! Return default value");
      pRet = pDefault;
    }
    return pRet;
  } // getDouble()


  /**
   * Fetch double-array out of this property file (values separated by comma)
   *
   * @param pName PropertyName
   * @param pDefault this value will be taken if the property is not found
   * @return double values
   */
  public double[] getDoubleArray(String pName, double [] pDefault)
  {
    String sMethodName = "getDoubleArray";

    String prop = super.getProperty(pName);
    if( prop == null )
    {
      // Silent mode. Don't Warn.
      if( warn )
        log.warn(sMethodName + ": property '"+pName+"' not found !! Use given default '" +pDefault+"' ("+propertyFileName+")");
      return pDefault;
    }

    prop = prop.trim();
    StringTokenizer st = new StringTokenizer(prop,",");

    double [] pRet = new double[st.countTokens()];
    int i=0;
    while( st.hasMoreTokens() )
    {
      String token = st.nextToken().trim();
      double val = 0.0;
      try
      {
        val = Double.parseDouble(token);
      }
      catch(NumberFormatException e)
      {
        log.error(sMethodName + ": token '"+ token +"' is not an double value ! Use '0'. ");
        val = 0.0;
      }
      pRet[i]=val; i++;
    } // while

    return pRet;
  } // getDoubleArray


  /**
   * Fetch a property out of this file. Default might be given
   *
   * @param pName PropertyName
   * @param pDefault this value will be taken if the property is not found or invalid
   * @return value of the property
   */
  public float getFloat(String pName, float pDefault)
  {
    String sMethodName = "getFloat";
    float pRet = (float) 0.0;

    String prop = super.getProperty(pName);
    if (prop == null) // property not found
    {
      // Silent mode. Don't Warn.
      if( warn )
        log.warn(sMethodName + ": property '"+pName+"' not found !! Use given default '" +pDefault+"' ("+propertyFileName+")");
      return pDefault;
    }

    prop = prop.trim();
    try
    {
      pRet = Float.parseFloat(prop);
    }
    catch (NumberFormatException e)
    {
      log.error(sMethodName + ": property '"+pName+"' is not a float value: '" +prop+"' ! Return default value");
      pRet = pDefault;
    }
    return pRet;
  } // getFloat()


  /**
   * fetch an integer value from the properties.
   * If the property-key is not found or value not parseable to integer the default value will be returned
   *
   * @param pName PropertyName
   * @param pDefault this value will be taken if the property is not found or invalid
   * @return value of this property which is parsed to int
   */
  public int getInt(String pName, int pDefault)
  {
    String sMethodName = "getInt";
    int pRet = 0;

    String prop = super.getProperty(pName);
    if (prop == null)
    {
      // Silent mode. Don't Warn.
      if( warn )
        log.warn(sMethodName + ": property '"+pName+"' not found !! Use given default '" +pDefault+"' ("+propertyFileName+")");
      return pDefault;
    }

    prop = prop.trim();
    try
    {
      pRet = Integer.parseInt(prop);
    }
    catch (NumberFormatException e)
    {
      log.error(sMethodName + ": property '"+pName+"' is not an integer value: '" +prop+"' ! Return default value");
      pRet = pDefault;
    }
    return pRet;
  } // getInt()


  /**
   * Fetch int-array out of this property file (values separated by comma)
   *
   * @param pName PropertyName
   * @param pDefault this value will be taken if the property is not found
   * @return int values
   */
  public int[] getIntArray(String pName, int [] pDefault)
  {
    String sMethodName = "getIntArray";

    String prop = super.getProperty(pName);
    if( prop == null )
    {
      // Silent mode. Don't Warn.
      if( warn )
        log.warn(sMethodName + ": property '"+pName+"' not found !! Use given default '" +pDefault+"' ("+propertyFileName+")");
      return pDefault;
    }

    prop = prop.trim();
    StringTokenizer st = new StringTokenizer(prop,",");

    int [] pRet = new int[st.countTokens()];
    int i=0;
    while( st.hasMoreTokens() )
    {
      String token = st.nextToken().trim();
      int intVal = 0;
      try
      {
        intVal = Integer.parseInt(token);
      }
      catch(NumberFormatException e)
      {
        log.error(sMethodName + ": token '"+ token +"' is not an integer value ! Use '0'. ");
        intVal = 0;
      }
      pRet[i]=intVal; i++;
    } // while

    return pRet;
  } // getIntArray


  /**
   * Fetch a long out of this file. Default might be given
   *
   * @param pName PropertyName
   * @param pDefault this value will be taken if the property is not found or invalid
   * @return value of the property
   */
  public long getLong(String pName, long pDefault)
  {
    String sMethodName = "getLong";
    long pRet = 0;

    String prop = super.getProperty(pName);
    if (prop == null)
    {
      // Silent mode. Don't Warn.
      if( warn )
        log.warn(sMethodName + ": property '"+pName+"' not found !! Use given default '" +pDefault+"' ("+propertyFileName+")");
      return pDefault;
    }

    prop = prop.trim();
    try
    {
      pRet = Long.parseLong(prop);
    }
    catch (NumberFormatException e)
    {
      log.error(sMethodName + ": property '"+pName+"' is not a long value: '" +prop+"' ! Return default value");
      pRet = pDefault;
    }
    return pRet;
  } // getLong()


  /**
   * Fetch a series of String-Tokens for further use; String should have tokens separated by ","
   *
   * @param pName PropertyName
   * @param pDefault if the property can't be found use this default
   * @return a list of strings from the property value
   */
  public String[] getStrArray(String pName, String [] pDefault)
  {
    String sMethodName = "getStrArray()";

    String prop = super.getProperty(pName);
    if( prop == null)
    {
      // Silent mode. Don't Warn.
      if( warn )
        log.warn(sMethodName + ": property '"+pName+"' not found !! Use given default '" +pDefault+"' ("+propertyFileName+")");
      return pDefault; // Return given default
    }

    prop = prop.trim();
    StringTokenizer st = new StringTokenizer(prop,",");

    String [] pRet = new String[st.countTokens()];
    int i=0;
    while( st.hasMoreTokens() )
    {
      pRet[i]=st.nextToken().trim();
      i++;
    }
    return pRet;
  } // getStrArray


  /**
   * Try to get a certain property. The property might not exist so give a default-value
   *
   * @param pName property to be fetched
   * @param pDefault fetch this if property is not present
   * @return pProperty (trimmed !) is returned
   */
  public String getString(String pName, String pDefault)
  {
    String sMethodName = "getString()";
    String pRet = super.getProperty(pName);
    if( pRet == null )
    {
      // Silent mode. Don't Warn.
      if( warn )
        log.warn(sMethodName + ": property '"+pName+"' not found !! Use given default '" +pDefault+"' ("+propertyFileName+")");
      return pDefault; // Return given default and be done with it
    }

    return pRet.trim();
  } // getString()


  /**
   * Load propertyFile
   * @param fileName Name of propertyFile to be looked for
   * @return 0 if file could be handled or -1 if file could not be loaded
   */
  public int loadPropertyFile(String fileName)
  {
    String sMethodName = "loadPropertyFile()";
    propertyFileName = fileName;
    int rc = -1;

    // the stream is closed also when loading fails
    try (FileInputStream propIS = new FileInputStream(propertyFileName))
    {
      super.load(propIS);
      rc = 0;
    }
    catch (Exception e)
    {
      rc = -1;
      log.debug(sMethodName+": property file '"+propertyFileName+"' not found !!");
    }

    return(rc);
  }// loadPropertyFile()



  /**
   * @param args
   */
  public static void main(String[] args)
  {
    String propertyFileName = "";
    String propertyName = "";
    PropertyHandler ph = new PropertyHandler(propertyFileName);
    String [] propertyValue = ph.getStrArray(propertyName,null);
    System.out.println("'"+propertyName+"'="+propertyValue);
  } // main

  /**
   * Shut down warning while trying to find properties that don't exist
   * @param wrn warn yes or no
   */
  public void setWarning(boolean wrn)
  {
    warn = wrn;
  }

} // class PropertyHandler
