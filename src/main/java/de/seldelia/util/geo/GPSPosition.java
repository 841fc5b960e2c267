/*
 * Represents one GPS position and converts it between NMEA 0183 RMC/GGA text, a signed
 * milli-arc-second pair, and a degree/minute/second form with N/S and E/W indicators. Each
 * constructor fills one form and then derives the other: computeArcValues turns milliseconds into
 * arc values, and computeMSecValues turns arc values back into milliseconds. The NMEA constructor
 * splits the records with getAttribute, parses RMC before GGA, and converts to milliseconds only
 * when an RMC record was given. Static helpers parse and format angle strings and build RMC/GGA
 * text from a parameter map or from milliseconds. Every conversion also overwrites the public
 * static MSEC_TO_METER_LONGITUDE, so that factor is shared by all instances and reflects the
 * latitude of the most recent computation.
 */
package de.seldelia.util.geo;

import de.seldelia.util.date.DateUtil;
import de.seldelia.util.math.angle.AngleFormat;
import de.seldelia.util.math.angle.AngleParser;
import de.seldelia.util.math.angle.impl.PatternAngleFormat;
import de.seldelia.util.math.angle.impl.UnversalAngleParser;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GPSPosition implements Serializable {

  /**
   * Shared logger; every message about a failed parse also carries the unitId when it is positive.
   */
  private static final Log log = LogFactory.getLog(GPSPosition.class);

  /**
   * parseRMC parses the RMC date and time in this zone, so timestamp holds UTC-based epoch
   * milliseconds; createGGArecord and createRMCrecord write their times in it too.
   */
  private static final TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT+00:00");

  /** Conversion factor (for longitude) from milliseconds to meters, recomputed from the latitude of the last computed position */
  public static float MSEC_TO_METER_LONGITUDE = 0.0208F;

  /** Conversion factor (for latitude) from millisecond to meters */
  public static final float MSEC_TO_METER_LATITUDE = 0.03087F;

  /**The Indicator of latitude
  * north corresponds to N and south corresponds to S 
  **/
  public static final String LATITUDE_INDICATOR_NORTH = "N";
  /**
   * parse sets the indicator to S whenever the latitude string has no "N", and computeMSecValues
   * negates the latitude only when the indicator equals this exact string.
   */
  public static final String LATITUDE_INDICATOR_SOUTH = "S";

  /**The Indicator of longitude
  * east corresponds to E and west corresponds to W 
  **/
  public static final String LONGITUDE_INDICATOR_EAST = "E";
  public static final String LONGITUDE_INDICATOR_WEST = "W";

  /**The quality of GPS
  * without and with differential (correction signal from base stations) 
  **/
  public static final String WITHOUT_DIFFERENTIAL_GPS = "1";
  public static final String WITH_DIFFERENTIAL_GPS = "2";

  /**
   * One shared parser for all instances and static helpers; it turns an angle string into an int
   * count of milli arc seconds.
   */
  private final static AngleParser angleParser = new UnversalAngleParser();

  /**
   * Shared formatter with its default pattern, used by formatLatitude, formatLongitude and the two
   * *ToString getters on absolute millisecond values.
   */
  private final static AngleFormat angleFormat = new PatternAngleFormat();

  /**
   * Any RMC status other than DATA_VALID, including this one or an empty field, leaves valid
   * false.
   */
  private final String DATA_INVALID = "V";

  /**
   * Compared against RMC field 2 in parseRMC; only an exact match sets valid.
   */
  private final String DATA_VALID = "A";

  private final String DEGREE_SIGN = "°";

  /**
   * Starts empty and is set from RMC field 4, from the sign in computeArcValues, or from the
   * constructor argument; computeMSecValues reads it to decide the sign of latitudeMSec.
   */
  private String latitudeIndicator = "";

  private String longitudeIndicator = "";

  /**
   * Raw GGA record characters; set only by the NMEA constructor and empty for positions built from
   * coordinates, so getGGA gives an empty text for those.
   */
  private char[] aGGA = new char[0];

  /**
   * Raw RMC record characters; like aGGA, set only by the NMEA constructor.
   */
  private char[] aRMC = new char[0];

  /**
   * True only when GGA field 6 (fix quality) equals WITH_DIFFERENTIAL_GPS.
   */
  private boolean differentialGPSused = false;

  /**
   * Only stored and returned; no conversion in this class reads it.
   */
  private boolean trusted = true;

  /**
   * Set only by parseRMC, so positions built from coordinates keep false.
   */
  private boolean valid = false;

  private float altitude = 0;

  private float course = 0f;

  private float latitudeArcSecond = 0f;

  private float longitudeArcSecond = 0f;

  /**
   * Speed as read from RMC field 7, in knots; the getters scale it to km/h or mph.
   */
  private float speed = 0f;

  /**
   * Taken from GGA field 8, the horizontal dilution of precision in NMEA terms; 0 when the field
   * is empty.
   */
  private float tolerance = 0f;

  private int latitudeArcDegree = 0;

  private int latitudeArcMinute = 0;

  private int latitudeMSec = 0;

  private int longitudeArcDegree = 0;

  private int longitudeArcMinute = 0;

  private int longitudeMSec = 0;

  private int numberOfSatellites = 0;

  /**
   * Epoch milliseconds from the RMC date and time; 0 when the date field is empty or the record
   * was absent.
   */
  private long timestamp = 0;

  /**
   * Used only to tag log messages; 0 suppresses the tag.
   */
  private long unitId = 0;

  /**
   * Cleared by the millisecond and the arc value constructors, which have only latitude and
   * longitude and no speed, course, altitude or satellite data.
   */
  private boolean fullFeaturedData = true;

  /**
   * Shorthand for a trusted position with unitId 0.
   */
  public GPSPosition(int longMSec, int latMSec) {
    this(longMSec, latMSec, true);
  }

  public GPSPosition(int longMSec, int latMSec, boolean isTrusted) {
    this(longMSec, latMSec, isTrusted, 0);
  }

  /**
   * Constructor 
   * @param longMSec the longitude in milli seconds ( > 0 east, < 0 west)
   * @param latMSec the latitude in milli seconds ( > 0 north, < 0 south)
   * @param isTrusted boolean
   * @param uid the unitId of the object
   */
  public GPSPosition(int longMSec, int latMSec, boolean isTrusted, long uid) {
    // The milliseconds are the source values here; all arc fields and indicators are derived from
    // them by computeArcValues.
    longitudeMSec = longMSec;
    latitudeMSec = latMSec;

    trusted = isTrusted;
    unitId = uid;

    // calculate the rest of the values
    this.computeArcValues();
    // Cleared after the computation because this constructor has no NMEA data behind it.
    fullFeaturedData = false;
  }

  /**
   * Delegates with trusted set to true and unitId 0.
   */
  public GPSPosition(String rmc, String gga) {
    this(rmc, gga, true);
  }

  /**
   * Constructor 
   * @param rmc the RMC-String value of the NMEA datapackage
   * @param gga the GGA-String value of the NMEA datapackage
   * @param isTrusted boolean
   */
  public GPSPosition(String rmc, String gga, boolean isTrusted) {
    this(rmc, gga, isTrusted, 0);
  }

  /**
   * Constructor 
   * @param rmc the RMC-String value of the NMEA datapackage
   * @param gga the GGA-String value of the NMEA datapackage
   * @param isTrusted boolean
   * @param uid the unitId of the object
   */
  public GPSPosition(String rmc, String gga, boolean isTrusted, long uid) {
    // assign values to attributes
    trusted = isTrusted;
    // unitId is assigned before any parsing so the error logs below can include it.
    unitId = uid;
    fullFeaturedData = true;

    // Null records are treated as empty, so the length checks below skip parsing instead of
    // failing on toCharArray.
    if (rmc == null) {
      rmc = "";
    }
    if (gga == null) {
      gga = "";
    }

    // get NMEA records as arrays
    aRMC = rmc.toCharArray();
    // Both records are kept as char arrays so getAttribute can scan them and getRMC/getGGA can
    // return the original text.
    aGGA = gga.toCharArray();

    // Each parse has its own try, so a malformed RMC still lets GGA be parsed, and the reverse; a
    // failure leaves the fields set before the throw and the defaults after it.
    if (aRMC.length > 0) {
      try {
        this.parseRMC();
      } catch (Exception e) {
        log.error("Error while parsing RMC :" + e.getMessage() + (unitId > 0 ? " (unitId=" + unitId + ")" : ""));
      }
    } else {
      log.debug("RMC not available" + (unitId > 0 ? " (unitId=" + unitId + ")" : ""));
    }

    // GGA supplies only quality, satellites, tolerance and altitude; position and time come from
    // RMC alone.
    if (aGGA.length > 0) {
      try {
        this.parseGGA();
      } catch (Exception e) {
        log.error("Error while parsing GGA :" + e.getMessage() + (unitId > 0 ? " (unitId=" + unitId + ")" : ""));
      }
    } else {
      log.debug("GGA not available" + (unitId > 0 ? " (unitId=" + unitId + ")" : ""));
    }

    // Milliseconds come from the arc values that parseRMC set, so this runs only after parseRMC
    // and only when RMC existed; without RMC both millisecond fields stay 0.
    if (aRMC.length > 0) {
      try {
        this.computeMSecValues();
      } catch (Exception e) {
        log.error("Error while compute values for milli arc seconds :" + e.getMessage() 
          + (unitId > 0 ? " (unitId=" + unitId + ")" : ""));
      }
    }
  }

  /**
   * Arc values and indicators are the source here; the indicator strings must equal "W" or "S"
   * exactly to produce negative milliseconds. Like the millisecond constructor, it has no NMEA data.
   */
  public GPSPosition(int longArcDegree, int longArcMinute, float longArcSecond, String longIndicator,
      int latArcDegree, int latArcMinute, float latArcSecond, String latIndicator) {
    longitudeArcDegree = longArcDegree;
    longitudeArcMinute = longArcMinute;
    longitudeArcSecond = longArcSecond;
    longitudeIndicator = longIndicator;

    latitudeArcDegree = latArcDegree;
    latitudeArcMinute = latArcMinute;
    latitudeArcSecond = latArcSecond;
    latitudeIndicator = latIndicator;
    fullFeaturedData = false;

    // A failure is only logged and leaves the millisecond fields at 0.
    try {
      this.computeMSecValues();
    } catch (Exception e) {
      log.error("Error while compute values for milli arc seconds :" + e.getMessage() 
        + (unitId > 0 ? " (unitId=" + unitId + ")" : ""));
    }
  }

  /**
   * 
   * @param type currently only gga and rmc are supported
   * @param parameters the parameters and their associated values
   * @return a NMEA 0183 record of the given type
   */
  public static String createNMEArecord(String type, Map<String, String> parameters) {
    // Dispatches on the record type without regard to case; any other type is rejected, and a null
    // type throws NullPointerException.
    if (type.equalsIgnoreCase("rmc")) {
      return createRMCrecord(parameters);
    } else if (type.equalsIgnoreCase("gga")) {
      return createGGArecord(parameters);
    } else {
      throw new IllegalArgumentException("unkown record type '" + type + "'");
    }
  }

  /**
   * 
  * Create gga record
   * @param parameters the parameters and their associated values
   * @return a NMEA 0183 record in the format $GPGGA,HHmmss.ss,llll.ll,a,yyyyy.yy,a,x,xx,x.x,x.x,M,x.x,M,x.x,xxxx*hh
  */
  protected static String createGGArecord(Map<String, String> parameters) {
    // Builds a GGA record field by field in standard order; a missing optional key writes a
    // default instead, but the "time" key is mandatory.
    StringBuffer buffer = new StringBuffer("$GPGGA,");
    // "time" holds epoch milliseconds as text; without it Long.parseLong receives null and throws
    // NumberFormatException.
    Date time = new Date(Long.parseLong(parameters.get("time")));
    // The time of day in UTC, with hundredths of a second after the dot.
    buffer.append(formatUTC("HHmmss.", time));
    buffer.append(String.format("%02d", Math.floorMod(time.getTime(), 1000L) / 10));

    buffer.append(',');
    // Stays 0 when the key is absent, which makes the hemisphere below default to N.
    int latitudeMsec = 0;
    if (parameters.containsKey("latitude")) {
      latitudeMsec = Integer.parseInt(parameters.get("latitude"));
      // Integer division truncates toward zero, so the absolute value gives the same whole degree
      // for both hemispheres, e.g. -174600000 gives -48 and then 48.
      int degree = Math.abs(latitudeMsec / 60 / 60 / 1000);
      // Pads latitude degrees to two digits, as the ddmm.mmmm layout requires.
      if (degree < 10) {
        buffer.append("0");
      }
      buffer.append(degree);
      // Remaining decimal minutes: 174600000 ms is 2910.0 minutes, minus 48*60 leaves 30.0, so the
      // field becomes "4830.0000".
      double minute = (Math.abs(latitudeMsec / 60.0 / 1000.0)) - degree * 60.0;
      // Locale.US forces a dot as decimal separator; exactly two integer and four fraction digits
      // keep the field width fixed.
      NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
      numberFormat.setMaximumIntegerDigits(2);
      numberFormat.setMinimumIntegerDigits(2);
      numberFormat.setMaximumFractionDigits(4);
      numberFormat.setMinimumFractionDigits(4);
      buffer.append(numberFormat.format(minute));
    } else
      buffer.append("0000.0000");

    buffer.append(',');
    // Zero counts as north, so the equator is written with N.
    if (latitudeMsec >= 0) {
      buffer.append('N');
    } else
      buffer.append('S');

    buffer.append(',');
    // Same layout as latitude but with three degree digits, e.g. 30600000 ms (8.5 degrees) becomes
    // "00830.0000" with E.
    int longitudeMsec = 0;
    if (parameters.containsKey("longitude")) {
      longitudeMsec = Integer.parseInt(parameters.get("longitude"));
      // Whole degrees, truncated toward zero and made positive as for latitude.
      int degree = Math.abs(longitudeMsec / 60 / 60 / 1000);
      // Pads to three digits: one digit gets "00", two digits get "0".
      if (degree < 10) {
        buffer.append("00");
      } else if (degree < 100) {
        buffer.append("0");
      }
      buffer.append(degree);
      // Remaining decimal minutes after the whole degrees, e.g. 30600000 ms is 510.0 minutes minus
      // 8*60, leaving 30.0.
      double minute = (Math.abs(longitudeMsec / 60.0 / 1000.0)) - degree * 60.0;

      NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
      numberFormat.setMaximumIntegerDigits(2);
      numberFormat.setMinimumIntegerDigits(2);
      numberFormat.setMaximumFractionDigits(4);
      numberFormat.setMinimumFractionDigits(4);
      buffer.append(numberFormat.format(minute));
    } else
      buffer.append("00000.0000");

    buffer.append(',');
    if (longitudeMsec >= 0) {
      buffer.append('E');
    } else
      buffer.append('W');

    buffer.append(',');
    // Fix quality is parsed as an integer before appending, so a non-numeric value throws
    // NumberFormatException.
    if (parameters.containsKey("quality")) {
      buffer.append(Integer.parseInt(parameters.get("quality")));
    } else
      buffer.append("0");
    buffer.append(",");
    // Satellite count is zero-padded to two digits, e.g. 7 becomes "07"; counts of 10 or more are
    // written as they are.
    if (parameters.containsKey("sats")) {
      int sats = Integer.parseInt(parameters.get("sats"));
      if (sats < 10)
        buffer.append("0");
      buffer.append(sats);
    } else
      buffer.append("00");
    buffer.append(",");
    // Optional decimal fields are written with one or two fraction digits, so 0.9 stays "0.9" and
    // 1.234 becomes "1.23".
    if (parameters.containsKey("hdop")) {
      NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
      numberFormat.setMaximumFractionDigits(2);
      numberFormat.setMinimumFractionDigits(1);
      buffer.append(numberFormat.format(Float.parseFloat(parameters.get("hdop"))));
    } else
      buffer.append("0.0");

    buffer.append(',');
    if (parameters.containsKey("altitude")) {
      NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
      numberFormat.setMaximumFractionDigits(2);
      numberFormat.setMinimumFractionDigits(1);
      buffer.append(numberFormat.format(Float.parseFloat(parameters.get("altitude"))));
    } else
      buffer.append("0.0");

    buffer.append(',');
    if (parameters.containsKey("altitudeUnit")) {
      buffer.append(parameters.get("altitudeUnit"));
    } else
      buffer.append("M");

    buffer.append(',');
    if (parameters.containsKey("geoidalSeperation")) {
      NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
      numberFormat.setMaximumFractionDigits(2);
      numberFormat.setMinimumFractionDigits(1);
      buffer.append(numberFormat.format(Float.parseFloat(parameters.get("geoidalSeperation"))));
    } else
      buffer.append("0.0");

    buffer.append(',');
    if (parameters.containsKey("seperationUnit")) {
      buffer.append(parameters.get("seperationUnit"));
    } else
      buffer.append("M");

    buffer.append(',');
    // With no "dgpsAge" key, this field is left empty rather than given a default.
    if (parameters.containsKey("dgpsAge")) {
      NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
      numberFormat.setMaximumFractionDigits(2);
      numberFormat.setMinimumFractionDigits(1);
      buffer.append(numberFormat.format(Float.parseFloat(parameters.get("dgpsAge"))));
    }

    // The station id is copied verbatim, with "0000" as the default.
    buffer.append(',');
    if (parameters.containsKey("dgpsRef")) {
      buffer.append(parameters.get("dgpsRef"));
    } else
      buffer.append("0000");
    // The checksum is written as a fixed "00", not computed from the record.
    buffer.append("*00");
    return buffer.toString();
  }

  /**
   * 
  * Create rmc record
   * @param parameters the parameters and their associated values
   * @return a NMEA 0183 record in the format $GPRMC,HHmmss.ss,A,llll.ll,a,yyyyy.yy,a,x.x,x.x,ddmmyy,x.x,a*hh
  */
  protected static String createRMCrecord(Map<String, String> parameters) {
    // Builds an RMC record in standard field order; as in createGGArecord, only "time" is
    // mandatory.
    StringBuffer buffer = new StringBuffer("$GPRMC,");
    // The same epoch value supplies both the time field here and the ddMMyy date field further
    // down, both in UTC.
    Date time = new Date(Long.parseLong(parameters.get("time")));
    buffer.append(formatUTC("HHmmss.", time));
    buffer.append(String.format("%02d", Math.floorMod(time.getTime(), 1000L) / 10));

    buffer.append(',');
    // Status is copied verbatim but must be exactly one character; without the key it defaults to
    // "A".
    if (parameters.containsKey("status")) {
      String status = parameters.get("status");
      // An empty or multi-character status is rejected instead of being written into the record.
      if (status.length() != 1) {
        throw new IllegalArgumentException("parameter status must have a length of 1");
      } else
        buffer.append(status);
    } else {
      buffer.append('A');
    }

    buffer.append(',');
    int latitudeMsec = 0;
    if (parameters.containsKey("latitude")) {
      latitudeMsec = Integer.parseInt(parameters.get("latitude"));
      int degree = Math.abs(latitudeMsec / 60 / 60 / 1000);
      if (degree < 10) {
        buffer.append("0");
      }
      buffer.append(degree);
      double minute = (Math.abs(latitudeMsec / 60.0 / 1000.0)) - degree * 60.0;
      NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
      numberFormat.setMaximumIntegerDigits(2);
      numberFormat.setMinimumIntegerDigits(2);
      numberFormat.setMaximumFractionDigits(4);
      numberFormat.setMinimumFractionDigits(4);
      buffer.append(numberFormat.format(minute));

    } else
      buffer.append("0000.0000");

    buffer.append(',');
    if (latitudeMsec >= 0) {
      buffer.append('N');
    } else
      buffer.append('S');

    buffer.append(',');
    int longitudeMsec = 0;
    if (parameters.containsKey("longitude")) {
      longitudeMsec = Integer.parseInt(parameters.get("longitude"));
      int degree = Math.abs(longitudeMsec / 60 / 60 / 1000);
      if (degree < 10) {
        buffer.append("00");
      } else if (degree < 100) {
        buffer.append("0");
      }
      buffer.append(degree);
      double minute = (Math.abs(longitudeMsec / 60.0 / 1000.0)) - degree * 60.0;

      NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
      numberFormat.setMaximumIntegerDigits(2);
      numberFormat.setMinimumIntegerDigits(2);
      numberFormat.setMaximumFractionDigits(4);
      numberFormat.setMinimumFractionDigits(4);
      buffer.append(numberFormat.format(minute));
    } else
      buffer.append("00000.0000");

    buffer.append(',');
    if (longitudeMsec >= 0) {
      buffer.append('E');
    } else
      buffer.append('W');

    buffer.append(',');
    if (parameters.containsKey("speed")) {
      NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
      numberFormat.setMaximumFractionDigits(2);
      numberFormat.setMinimumFractionDigits(1);
      buffer.append(numberFormat.format(Float.parseFloat(parameters.get("speed"))));
    } else
      buffer.append("0.0");

    buffer.append(',');
    if (parameters.containsKey("trackMadeGood")) {
      NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
      numberFormat.setMaximumFractionDigits(2);
      numberFormat.setMinimumFractionDigits(1);
      buffer.append(numberFormat.format(Float.parseFloat(parameters.get("trackMadeGood"))));
    } else
      buffer.append("0.0");

    buffer.append(',');
    // Date field, e.g. 23 March 1994 becomes "230394".
    buffer.append(formatUTC("ddMMyy", time));

    buffer.append(',');
    // Stays 0 without the key, but the direction below is chosen by presence of the key, not by
    // this value.
    float magVar = 0;
    if (parameters.containsKey("magneticVariation")) {
      NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
      numberFormat.setMaximumFractionDigits(2);
      numberFormat.setMinimumFractionDigits(1);
      magVar = Float.parseFloat(parameters.get("magneticVariation"));
      buffer.append(numberFormat.format(Math.abs(magVar)));
    }

    // With a variation, a negative value gives W and zero or positive gives E, and the value is
    // written without its sign; without one, the value field is left empty and "A" fills the
    // direction position.
    buffer.append(',');
    if (parameters.containsKey("magneticVariation")) {
      if (magVar >= 0) {
        buffer.append("E");
      } else
        buffer.append("W");
    } else
      buffer.append("A");

    buffer.append('*');

    // TODO calculate the correct checksum ?
    buffer.append("00");
    return buffer.toString();
  }

  /** Formats a time in UTC, the zone of the time and date fields of NMEA records. */
  private static String formatUTC(String pattern, Date time) {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    format.setTimeZone(gmtTimeZone);
    return format.format(time);
  }

  /**
   * 
  * Create miniGGA
   * @param latitudeMsec the latitude of the NMEA0183 record specified in milli seconds ( >0 north , < 0 south)
   * @param longitudeMsec the longitude of the NMEA0183 record specified in milli seconds ( > 0 east, < 0 west)
   * @param time the UTC-time of this record
   * @return a NMEA 0183 record (partial GGA record = miniGGA) in the format $GPGGA,HHmmss.ss,llll.ll,a,yyyyy.yy,a,x,xx,x.x,x.x,M,x.x,M,x.x,xxxx*hh
  */
  public static String createGGA(int latitudeMsec, int longitudeMsec, String time) {
    // Only time and position come from the arguments; the time string is copied unchecked.
    StringBuffer buffer = new StringBuffer("$GPGGA,");
    buffer.append(time);
    buffer.append(',');
    // Absolute values are formatted and the sign is carried only by the hemisphere letter that
    // follows.
    PatternAngleFormat gpsFormat = new PatternAngleFormat("ddm");
    buffer.append(gpsFormat.format(Math.abs(latitudeMsec)));
    buffer.append(',');
    if (latitudeMsec >= 0)
      buffer.append('N');
    else
      buffer.append('S');

    buffer.append(',');
    // The same formatter is switched to the longitude pattern, so latitude must be formatted
    // before this call.
    gpsFormat.setPattern("dddm");
    buffer.append(gpsFormat.format(Math.abs(longitudeMsec)));
    buffer.append(',');
    if (longitudeMsec >= 0)
      buffer.append('E');
    else
      buffer.append('W');
    // Every field after the hemisphere, checksum included, is one fixed literal, so only time and
    // position differ between calls.
    buffer.append(",1,10,0.9,256.8,M,48.0,M,,0000*52");
    return buffer.toString();
  }

  /**
   * 
  * Create miniRMC
   * @param latitudeMsec the latitude of the NMEA0183 record specified in milli seconds ( >0 north , < 0 south)
   * @param longitudeMsec the longitude of the NMEA0183 record specified in milli seconds ( > 0 east, < 0 west)
   * @param speed the speed in the format x.x
   * @param trackMadeGood the track made good in the format x.x
   * @param time the UTC-time of this record
   * @param date the date of this record in the format ddmmyy
   * @return a NMEA 0183 record (partial RMC record = miniRMC) in the format $GPRMC,HHmmss.ss,A,llll.ll,a,yyyyy.yy,a,x.x,x.x,ddmmyy,x.x,a*hh
  */
  public static String createRMC(int latitudeMsec, int longitudeMsec, String speed, String trackMadeGood,
      String time, String date) {
    // Time, speed, track and date strings are inserted exactly as given, with no validation or
    // formatting.
    StringBuffer buffer = new StringBuffer("$GPRMC,");
    buffer.append(time);
    buffer.append(",A,");
    PatternAngleFormat gpsFormat = new PatternAngleFormat("ddm");
    buffer.append(gpsFormat.format(Math.abs(latitudeMsec)));
    buffer.append(',');
    if (latitudeMsec >= 0)
      buffer.append('N');
    else
      buffer.append('S');

    buffer.append(',');
    // Reuses the formatter with the longitude pattern after latitude has been written, as in
    // createGGA.
    gpsFormat.setPattern("dddm");
    buffer.append(gpsFormat.format(Math.abs(longitudeMsec)));
    buffer.append(',');
    if (longitudeMsec >= 0)
      buffer.append('E');
    else
      buffer.append('W');

    buffer.append(',');
    buffer.append(speed);

    buffer.append(',');
    buffer.append(trackMadeGood);

    buffer.append(',');
    buffer.append(date);
    // Magnetic variation and its direction are left empty, followed by a fixed "A".
    buffer.append(",,,A");
    buffer.append("*5F"); //TODO CHECKSUM
    return buffer.toString();
  }

  /**
   * 
  * Format latitude in milliseconds into string
   * @param latittude the latitude in milli seconds
   * @return the formatted latitude followed by N or S
  */
  public static String formatLatitude(int latittude) {
    // Formats the magnitude and shows the sign only through the suffix; zero is shown as N.
    StringBuffer str = new StringBuffer(angleFormat.format(Math.abs(latittude)));
    str.append(" ");
    if (latittude >= 0)
      str.append("N");
    else
      str.append("S");
    return str.toString();
  }

  /**
   * 
  * Format longitude in milliseconds into string
   * @param longitude the longitude in milli seconds
   * @return the formatted longitude followed by E or W
  */
  public static String formatLongitude(int longitude) {
    // Zero and positive values become E, negative values become W.
    StringBuffer str = new StringBuffer(angleFormat.format(Math.abs(longitude)));
    str.append(" ");
    if (longitude >= 0)
      str.append("E");
    else
      str.append("W");
    return str.toString();
  }

  /**
   * @return float
   */
  public float getAltitude() {
    return altitude;
  }

  /**
   * @return float
   */
  public float getCourse() {
    return course;
  }

  /**
   * Math.round rounds half up, so a course of 89.5 gives 90.
   */
  public int getCourseIntValue() {
    return Math.round(course);
  }

  /**
   * @return String
   */
  public String getGGA() {
    // Empty unless the position was built from NMEA strings, since aGGA is set only there.
    return new String(aGGA);
  }

  /**
   * @return int
   */
  public int getLatitudeArcDegree() {
    return latitudeArcDegree;
  }

  /**
   * @return int
   */
  public int getLatitudeArcMinute() {
    return latitudeArcMinute;
  }

  /**
   * @return float
   */
  public float getLatitudeArcSecond() {
    return latitudeArcSecond;
  }

  public String getLatitudeIndicator() {
    return latitudeIndicator;
  }

  public int getLatitudeMSec() {
    return latitudeMSec;
  }

  /**
   * @return int
   */
  public int getLongitudeArcDegree() {
    return longitudeArcDegree;
  }

  /**
   * @return int
   */
  public int getLongitudeArcMinute() {
    return longitudeArcMinute;
  }

  /**
   * @return float
   */
  public float getLongitudeArcSecond() {
    return longitudeArcSecond;
  }

  public String getLongitudeIndicator() {
    return longitudeIndicator;
  }

  public int getLongitudeMSec() {
    return longitudeMSec;
  }

  /**
   * @return int
   */
  public int getNumberOfSatellites() {
    return numberOfSatellites;
  }

  /**
   * @return String
   */
  public String getPositionString() {
    // Minutes and seconds are joined into decimal minutes, e.g. 8 degrees 30' 45.5" E becomes
    // roughly "8° 30.758333' E" in float precision.
    return "" + longitudeArcDegree + DEGREE_SIGN + " " + (longitudeArcMinute + 0f + (longitudeArcSecond / 60.0f))
        + "' " + longitudeIndicator + ", " + latitudeArcDegree + DEGREE_SIGN + " "
        + (latitudeArcMinute + 0f + (latitudeArcSecond / 60.0f)) + "' " + latitudeIndicator;
  }

  /**
   * @return String
   */
  public String getRMC() {
    return new String(aRMC);
  }

  /**
   * @return float
   */
  public float getSpeedKmh() {
    // 1 knot = 1.852 km/h, e.g. 10 knots gives 18.52 km/h.
    return (speed * 1.852F);
  }

  /**
   * Get speed in km/h as an integer rounding it
   * @return int
   */
  public int getSpeedKmhIntValue() {
    return Math.round(this.getSpeedKmh());
  }

  /**
   * @return float
   */
  public float getSpeedMph() {
    // 1 knot is about 1.151 mph.
    return (speed * 1.151F);
  }

  /**
   * 
   * @return int speed in mph as an integer rounding it
   */
  public int getSpeedMphIntValue() {
    return Math.round(this.getSpeedMph());
  }

  /**
   * @return long
   */
  public long getTimestamp() {
    return timestamp;
  }

  /**
   * @return String
   */
  public String getTimestampString() {
    return DateUtil.getDatestring4Timestamp(timestamp);
  }

  /**
   * @return float
   */
  public float getTolerance() {
    return tolerance;
  }

  /**
   * @return boolean
   */
  public boolean isDifferentialGPSused() {
    return differentialGPSused;
  }

  /**
   * @return boolean
   */
  public boolean isTrusted() {
    return trusted;
  }

  /**
   * @return boolean
   */
  public boolean isValid() {
    return valid;
  }

  /**
   * Indicate if the GPSPosition has all attributes created from the NMEA records
   * @return True if GPSPosition has all attributes, false if only a latitude and
   *         longitude value are available
   */
  public boolean isFullFeaturedData() {
    // Reflects the constructor used: cleared by the millisecond and the arc value constructors.
    return fullFeaturedData;
  }

  /**
   * 
   * @param latitude Position string in N/S format
   * @param longitude Position string in E/W format
   * @return GPSPosition
   */
  public static GPSPosition parse(String latitude, String longitude) {
    // Both strings go to the shared parser; the split below uses the magnitude, and the hemisphere
    // is then read from the letters, not from the sign of the result.
    int nLatitudeMS = Math.abs(angleParser.parseIntoMS(latitude));
    int nLongitudeMS = Math.abs(angleParser.parseIntoMS(longitude));

    // Splits the millisecond count into units, e.g. 30645500 gives 8 degrees (28800000), 30
    // minutes (1800000) and 45.5 seconds for the remaining 45500.
    int nLongitudeArcDegree = nLongitudeMS / 3600 / 1000;
    int nLongitudeArcMinute = (nLongitudeMS - nLongitudeArcDegree * 3600 * 1000) / 60 / 1000;
    float nLongitudeArcSecond = (nLongitudeMS - nLongitudeArcDegree * 3600 * 1000 - nLongitudeArcMinute * 60 * 1000) / 1000f;
    // Any string without "E" is treated as west, including one with no letter at all.
    String cLongitudeIndicator = (longitude.indexOf("E") > -1) ? LONGITUDE_INDICATOR_EAST
        : LONGITUDE_INDICATOR_WEST;

    int nLatitudeArcDegree = nLatitudeMS / 3600 / 1000;
    int nLatitudeArcMinute = (nLatitudeMS - nLatitudeArcDegree * 3600 * 1000) / 60 / 1000;
    float nLatitudeArcSecond = (nLatitudeMS - nLatitudeArcDegree * 3600 * 1000 - nLatitudeArcMinute * 60 * 1000) / 1000f;
    // Likewise, any latitude without "N" is treated as south.
    String cLatitudeIndicator = (latitude.indexOf("N") > -1) ? LATITUDE_INDICATOR_NORTH : LATITUDE_INDICATOR_SOUTH;

    // The arc constructor then converts back to signed milliseconds using these indicators.
    return new GPSPosition(nLongitudeArcDegree, nLongitudeArcMinute, nLongitudeArcSecond,
        cLongitudeIndicator, nLatitudeArcDegree, nLatitudeArcMinute, nLatitudeArcSecond, cLatitudeIndicator);
  }

  /**
   * 
  * Parse a latitude-position and return it into a milli seconds value  
   * @param latitude the latitude position string, negative when it contains S
   * @return the parsed position value into milli seconds 
  */
  public static int parseLatitudeMS(String latitude) {
    // The sign comes only from an "S" in the text, whatever sign the parser already gave.
    int latitudeMS = angleParser.parseIntoMS(latitude);
    if (latitude.indexOf("S") > -1) {
      latitudeMS = -Math.abs(latitudeMS);
    }
    return latitudeMS;
  }

  /**
   * 
  * Parse a longitude-position and return it into a milli seconds value  
   * @param longitude the longitude position string, negative when it contains W
   * @return the parsed position value into milli seconds
  */
  public static int parseLongitudeMS(String longitude) {
    // Negative only when the text contains "W".
    int longitudeMS = angleParser.parseIntoMS(longitude);
    if (longitude.indexOf("W") > -1) {
      longitudeMS = -Math.abs(longitudeMS);
    }
    return longitudeMS;
  }

  /**
   * Return the latitude coordinate formated as string followed by its indicator
   * @return the formatted latitude
   */
  public String getLatitudeToString() {
    // Uses the stored indicator rather than the sign of latitudeMSec, so the text follows
    // whichever field the constructor set.
    StringBuffer str = new StringBuffer(angleFormat.format(Math.abs(latitudeMSec)));
    str.append(" ");
    str.append(latitudeIndicator);
    return str.toString();
  }

  /**
   * Return the longitude coordinate formated as string followed by its indicator
   * @return the formatted longitude
   */
  public String getLongtitudeToString() {
    // Like getLatitudeToString, formats the magnitude and appends the stored indicator.
    StringBuffer str = new StringBuffer(angleFormat.format(Math.abs(longitudeMSec)));
    str.append(" ");
    str.append(longitudeIndicator);
    return str.toString();
  }

  /**
   * Compute Arc values from MSec values
   */
  private void computeArcValues() {
    // Converts each signed millisecond value into an indicator plus degree, minute and second,
    // then recomputes the shared longitude factor; e.g. -45045500 gives W, 12 degrees, 30 minutes
    // and 45.5 seconds.
    float fl;

    // Longitude
    if (longitudeMSec < 0) {
      // The magnitude is used for the split and the sign is kept only in the indicator.
      longitudeIndicator = LONGITUDE_INDICATOR_WEST;
      fl = longitudeMSec * -1;
    } else {
      longitudeIndicator = LONGITUDE_INDICATOR_EAST;
      fl = longitudeMSec;
    }
    // ms -> degree
    fl /= (1000.0f * 3600.0f);
    // Floor of the degree count; the fraction left over is turned into minutes and then seconds.
    longitudeArcDegree = (int) Math.floor(fl);
    fl -= longitudeArcDegree;
    // decimals -> min
    fl *= 60;
    longitudeArcMinute = (int) Math.floor(fl);
    fl -= longitudeArcMinute;
    // decimals -> sec
    longitudeArcSecond = (float) (Math.rint((fl * 60f) * 100.0) / 100.0);

    // Latitude
    if (latitudeMSec < 0) {
      latitudeIndicator = LATITUDE_INDICATOR_SOUTH;
      fl = latitudeMSec * -1;
    } else {
      latitudeIndicator = LATITUDE_INDICATOR_NORTH;
      fl = latitudeMSec;
    }
    // ms -> degree
    fl /= (1000.0f * 3600.0f);
    // Same split as longitude, applied to the absolute latitude.
    latitudeArcDegree = (int) Math.floor(fl);
    fl -= latitudeArcDegree;
    // decimals -> min
    fl *= 60;
    latitudeArcMinute = (int) Math.floor(fl);
    fl -= latitudeArcMinute;
    // decimals -> sec
    latitudeArcSecond = (float) (Math.rint((fl * 60f) * 100.0) / 100.0);

    // compute conversion factor msec <-> meters for longitude
    double cosinus = Math.cos(Math.toRadians(0f + latitudeArcDegree));
    // Meters per milli arc second of longitude: 111325 meters per degree times cos(latitude),
    // divided by 3600000 ms per degree; only whole latitude degrees are used, e.g. 60 degrees
    // gives about 0.01546.
    MSEC_TO_METER_LONGITUDE = (float) cosinus * 111325.0f / 3600000.0f;
  }

  /**
   * Compute MSec values from Arc values
   */
  private void computeMSecValues() {
    // Inverse of computeArcValues: e.g. 8 degrees 30' 45.5" W gives 30645.5 s, 30645500 ms, then
    // -30645500; the int cast truncates toward zero.
    // Angle has 3 units: degree, minute and second
    // The minute is composed by 60 seconds and degree is composed by 60 minutes

    // Longitude
    // convert arcs: degree, minute, second to seconds (3600 seconds = 1 degree)
    float sec = longitudeArcDegree * 3600 + longitudeArcMinute * 60 + longitudeArcSecond;
    // second to milli seconds
    longitudeMSec = (int) (sec * 1000.0f);
    // Only the exact string "W" makes longitude negative; an empty or other indicator keeps it
    // positive.
    if (longitudeIndicator.equals(LONGITUDE_INDICATOR_WEST)) {
      longitudeMSec *= -1;
    }

    // Latitude
    // convert arcs: degree, minute, second to seconds (3600 seconds = 1 degree)
    sec = latitudeArcDegree * 3600 + latitudeArcMinute * 60 + latitudeArcSecond;
    // second to milli seconds
    latitudeMSec = (int) (sec * 1000);
    // Only the exact string "S" makes latitude negative.
    if (latitudeIndicator.equals(LATITUDE_INDICATOR_SOUTH)) {
      latitudeMSec *= -1;
    }

    // compute conversion factor msec <-> meters for longitude
    double cosinus = Math.cos(Math.toRadians(0f + latitudeArcDegree));
    // Overwrites the shared static factor with the latitude just converted, the same formula as in
    // computeArcValues.
    MSEC_TO_METER_LONGITUDE = (float) cosinus * 111325.0f / 3600000.0f;
  }

  /**
   * Return the comma separated field at the given position of a NMEA record
   * @param rec the NMEA record
   * @param pos the field position
   * @return String
   */
  private String getAttribute(char[] rec, int pos) {
    // Returns the field after the pos-th comma, up to the next comma or '*'; for
    // "$GPRMC,123519,A,4807.038,N" position 3 gives "4807.038".
    String val = "";
    int curPos = 0;

    // Commas are counted from the start; an empty field or a position beyond the last comma yields
    // "".
    for (int i = 0; i < rec.length; i++) {
      if (rec[i] == ',')
        curPos++;
      // For position 0 this matches at the first character, so the field is read from the second
      // character and the leading '$' is skipped.
      if (curPos == pos) {
        // the field ends at the next ',' or at the checksum marker '*'
        for (int e = i + 1; e < rec.length && rec[e] != ',' && rec[e] != '*'; e++) {
          // Characters are appended one at a time until the stop condition in the loop header ends
          // the field.
          val = val + rec[e];
        }
        break;
      }
    }
    return val;
  }

  /**
   * init internal Values from GGA - record
   */
  private void parseGGA() {
    // Reads GGA fields 6 to 9 by position; a non-numeric satellite count, tolerance or altitude
    // throws and stops the remaining fields.
    String tmp = "";
    // Fix Quality Interpretation
    // 0 = invalid
    // 1 = no differential GPS
    // 2 = differential GPS
    tmp = getAttribute(aGGA, 6);
    // Only quality "2" counts as differential; "0", "1" or empty all clear the flag.
    if (tmp.equals(WITH_DIFFERENTIAL_GPS)) {
      // differential GPS
      differentialGPSused = true;
    } else {
      differentialGPSused = false;
    }

    // #Of Satellites
    tmp = getAttribute(aGGA, 7);
    // An empty field is read as 0 instead of being passed to parseInt.
    if (tmp.length() < 1) {
      numberOfSatellites = 0;
    } else {
      numberOfSatellites = Integer.parseInt(tmp);
    }

    // Tolerance
    tmp = getAttribute(aGGA, 8);
    if (tmp.length() < 1) {
      tolerance = 0f;
    } else {
      // Parsed as float, e.g. "0.9" gives 0.9.
      tolerance = Float.parseFloat(tmp);
    }

    // Altitude
    tmp = getAttribute(aGGA, 9);
    if (tmp.length() < 1) {
      altitude = 0f;
    } else {
      altitude = Float.parseFloat(tmp);
    }
  }

  /**
   * init internal Values from RMC - record
   */
  private void parseRMC() {
    // Reads RMC fields by position into timestamp, valid, the arc values and indicators, speed and
    // course; the arc fields are only converted to milliseconds afterwards by the constructor.
    String sMethodName = "parseRMC()";
    String tmp = "";

    // Date attribute (index 9) and time attribute (index 1)
    tmp = getAttribute(aRMC, 9);
    // The date field (9) is joined with the time field (1) and parsed together, e.g. "230394
    // 123519" is 12:35:19 UTC on 23 March 1994.
    if (tmp.length() > 0) {
      // the date
      try {
        String pattern = "ddMMyy HHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(gmtTimeZone);
        // parse(String) need not consume the whole text, so a fractional part such as ".00" after
        // the seconds is ignored.
        tmp += " " + getAttribute(aRMC, 1);
        // A bad date or time is logged here and leaves timestamp unchanged, so parsing continues
        // with the status field.
        Date date = sdf.parse(tmp);
        timestamp = date.getTime();
      } catch (Exception e) {
        log.error(sMethodName + ": Error while parsing date and time :" + e.getMessage() 
          + (unitId > 0 ? " (unitId=" + unitId + ")" : ""));
      }
    } else {
      // No date field means no timestamp, even when the time field is present.
      timestamp = 0;
    }

    // Valid
    tmp = getAttribute(aRMC, 2);
    if (tmp.length() > 0) {
      // Only "A" marks the fix as valid.
      if (tmp.equals(DATA_VALID)) {
        valid = true;
      } else {
        valid = false;
      }
    } else {
      valid = false;
    }

    // Latitude arc degree, latitude arc minute, latitude arc second and indicator
    tmp = getAttribute(aRMC, 3);
    // Latitude arrives as ddmm.mmmm, e.g. "4807.038" gives 48 degrees and 7 minutes; a value
    // without a decimal point makes substring throw and ends parseRMC.
    if (tmp.length() > 0) {
      // latitude has two numeric places in degree
      latitudeArcDegree = Integer.parseInt(tmp.substring(0, 2));
      // the whole minutes up to the decimal point
      latitudeArcMinute = Integer.parseInt(tmp.substring(2, tmp.indexOf(".")));
      // the decimal fraction of a minute (0.xxxx) multiplied by 60 gives the seconds
      latitudeArcSecond = Float.parseFloat(tmp.substring(tmp.indexOf(".")));
      // The fraction ".038" is parsed as 0.038 minutes and times 60 gives 2.28 seconds.
      latitudeArcSecond *= 60f;
    } else {
      latitudeArcDegree = 0;
      latitudeArcMinute = 0;
      latitudeArcSecond = 0f;
    }

    // Latitude Indicator (N or S)
    latitudeIndicator = getAttribute(aRMC, 4);

    // Longitude arc degree, longitude arc minute, longitude arc second and indicator
    tmp = getAttribute(aRMC, 5);
    // Longitude arrives as dddmm.mmmm with three degree digits, e.g. "01131.000" gives 11 degrees,
    // 31 minutes and 0 seconds.
    if (tmp.length() > 0) {
      // longitude has three numeric places in degree
      longitudeArcDegree = Integer.parseInt(tmp.substring(0, 3));
      // the whole minutes up to the decimal point
      longitudeArcMinute = Integer.parseInt(tmp.substring(3, tmp.indexOf(".")));
      // the decimal fraction of a minute (0.xxxx) multiplied by 60 gives the seconds
      longitudeArcSecond = Float.parseFloat(tmp.substring(tmp.indexOf(".")));
      // Decimal minutes become seconds the same way as for latitude.
      longitudeArcSecond *= 60f;
    } else {
      longitudeArcDegree = 0;
      longitudeArcMinute = 0;
      longitudeArcSecond = 0f;
    }

    // Longitude Indicator (E or W)
    longitudeIndicator = getAttribute(aRMC, 6);

    // speed
    tmp = getAttribute(aRMC, 7);
    // Empty speed and course fields are read as 0.
    if (tmp.length() < 1) {
      speed = 0f;
    } else {
      speed = Float.parseFloat(tmp);
    }
    // course
    tmp = getAttribute(aRMC, 8);
    if (tmp.length() < 1) {
      course = 0f;
    } else {
      course = Float.parseFloat(tmp);
    }
  }
}
