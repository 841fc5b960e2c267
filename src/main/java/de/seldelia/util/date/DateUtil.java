/*
 * Formats instants as date-time text and millisecond durations as text, using a display locale and
 * time zone given at construction or through the setters. getDateTime formats through a fresh
 * SimpleDateFormat in that zone. getDuration splits the duration into years down to milliseconds,
 * then scans its own pattern character by character and folds any unit the pattern omits into the
 * next smaller one. buildTimeZoneString derives a display string for the zone and flags a raw
 * offset that differs from the system zone. getDuration keeps its working values and flags in
 * instance fields, so one instance must not run it from two threads at once.
 */
package de.seldelia.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DateUtil
{
  /** Logger for this class */
  private static final Log log = LogFactory.getLog(DateUtil.class);
  
  // locale, etc.
  Locale locale;
  Locale systemLocale;
  /**
   * Default SimpleDateFormat pattern for getDateTime(long); replaced by setDatetimePattern.
   */
  String datetimePattern = "dd MMM yy HH:mm:ss";
  /**
   * Default pattern for getDuration(long): D, H, m and s are days, hours, minutes and seconds, and
   * each 0 before a letter raises its minimum width by one, so 0H prints 5 hours as 05.
   */
  String durationPattern = "D 0H:0m:0s";
  String timezoneString = "";
  /**
   * Replaced in init by the constructor's system zone, then compared with timezone to set
   * differingTimezone.
   */
  TimeZone systemTimezone = TimeZone.getDefault();
  TimeZone timezone;
  /**
   * Set by buildTimeZoneString: true when the raw offsets differ, false when they match.
   */
  boolean differingTimezone = false;
  
  // duration constants.
  private final int DAYS_PER_YEAR = 365;
  private final int HOURS_PER_DAY = 24;
  private final int MINUTES_PER_HOUR = 60;
  private final int MS_PER_SECOND = 1000;
  private final int SECONDS_PER_MINUTE = 60;
  private final long MS_PER_MINUTE = MS_PER_SECOND * SECONDS_PER_MINUTE;
  private final long MS_PER_HOUR = MS_PER_MINUTE * MINUTES_PER_HOUR;
  private final long MS_PER_DAY = MS_PER_HOUR * HOURS_PER_DAY;
  /**
   * A year is always 365 days, 31,536,000,000 ms, so leap days are not counted when a duration is
   * split.
   */
  private final long MS_PER_YEAR = MS_PER_DAY * DAYS_PER_YEAR;

  // working flags: element present in the duration format.
  private boolean dayExist;
  /**
   * Cleared at the start of each getDuration call and set as each unit letter is reached, so later
   * letters know which larger units were already printed and must not be folded in.
   */
  private boolean hourExist;
  private boolean millisecondExist;
  private boolean minuteExist;
  private boolean secondExist;
  private boolean yearExist;

  // working values.
  private long day;
  /**
   * Filled by calculateDurationElements, then rewritten during the pattern scan as omitted larger
   * units are folded into smaller ones; only meaningful within one getDuration call.
   */
  private long hour;
  private long millisecond;
  private long minute;
  private long second;
  private long year;
  
  // ///////////////////////////////////////////////////////////////////// constructor

  public DateUtil()
  {
    // Uses the JVM defaults as both the display and the system settings, so the raw offsets match
    // and differingTimezone stays false.
    init(Locale.getDefault(), TimeZone.getDefault(), Locale.getDefault(), TimeZone.getDefault());
  }

  public DateUtil(Locale l, TimeZone t)
  {
    // Display settings come from the caller; the system side of the offset comparison still uses
    // the JVM defaults.
    init(l, t, Locale.getDefault(), TimeZone.getDefault());
  }

  public DateUtil(Locale l, TimeZone t, Locale sl, TimeZone st)
  {
    init(l, t, sl, st);
  }

  // ///////////////////////////////////////////////////////////////////////// methods

  public static String getDatestring4Timestamp(long stamp)
  {
    // Ignores the instance settings: Date.toString renders in the JVM default time zone with the
    // fixed pattern EEE MMM dd HH:mm:ss zzz yyyy, and the calendar round trip keeps the same
    // instant.
    GregorianCalendar cal = new GregorianCalendar();

    cal.setTime(new Date(stamp));

    return cal.getTime().toString();
  }

  public String getDateTime(long stamp)
  {
    return getDateTime(stamp, datetimePattern);
  }

  public String getDateTime(long stamp, String pattern)
  {
    // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being shared
    // between calls; an invalid pattern throws IllegalArgumentException.
    SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);

    // Without this the formatter would render in the JVM default zone instead of the configured
    // one.
    sdf.setTimeZone(timezone);

    return sdf.format(new Date(stamp));
  }

  public String getDuration(long d)
  {
    return getDuration(d, durationPattern);
  }

  /**
   * Formats a duration with years, days, hours, minutes, seconds and milliseconds.
   * 
   * @see java.text.SimpleDateFormat
   * @param duration Duration in Milliseconds.
   * @param format Format for the string. Example format "[D ]0H:0m:0s"
   * @return String decoded Duration.
   */
  public String getDuration(long duration, String format)
  {
    // Splits the duration into the working values; the scan below only moves amounts between these
    // values and never goes back to the input.
    calculateDurationElements(duration);

    // the flags describe the current format only.
    yearExist = false;
    dayExist = false;
    hourExist = false;
    minuteExist = false;
    secondExist = false;
    millisecondExist = false;

    // One slot per pattern character; slots left null for brackets, quotes, zeros and dropped text
    // are skipped by concat.
    String[] replace = new String[format.length()];

    // Inside brackets, a unit that formats empty sets skipOptional, so the rest of that bracket's
    // plain text is dropped. Until a unit is reached (skipDecided false), plain text collects in
    // optionalBuffer and is prefixed to that unit or dropped with it. Outside brackets the buffer
    // applies too, so in the pattern x H the x and the space are attached to the hour value.
    boolean optional = false;
    boolean skipOptional = false;
    boolean skipDecided = false;
    String optionalBuffer = "";
    // Minimum width of the next unit: 1 plus the number of 0 characters since the previous unit.
    int digitCount = 1;
    boolean literal = false;
    // Remembered so that a doubled quote '' produces one quote character.
    char lastChar = '\0';

    for (int i = 0; i < replace.length; i++)
    {
      char c = format.charAt(i);

      // we're inside quoted string! No magic!
      if (literal && c != '\'')
      {
        replace[i] = String.valueOf(c);
      }
      else if (literal && c == '\'')
      {
        literal = false;
        // Only the second quote of '' arrives here with lastChar a quote, so that pair emits a
        // single quote; quoted text is emitted even inside a bracket that is being dropped.
        if (lastChar == '\'')
        {
          replace[i] = String.valueOf(c);
        }
      }
      // we have a literal.
      else if (c == '\'')
      {
        literal = true;
      }
      // we have an opening bracket.
      else if (c == '[')
      {
        optional = true;
        skipOptional = false;
        skipDecided = false;
        optionalBuffer = "";
      }
      // we have a close bracket.
      else if (c == ']')
      {
        optional = false;
        skipOptional = false;
        skipDecided = false;
        optionalBuffer = "";
      }
      // we have a 0.
      else if (c == '0')
      {
        digitCount++;
      }
      // we have years.
      else if (c == 'y')
      {
        replace[i] = format(year, optional, digitCount);

        // An empty result only comes from a zero or negative value in a bracket, so the bracket is
        // skipped; otherwise the buffered text before the unit is emitted with it.
        if (optional && replace[i].length() == 0)
        {
          skipOptional = true;
        }
        else
        {
          replace[i] = optionalBuffer + replace[i];
        }

        skipDecided = true;
        optionalBuffer = "";
        digitCount = 1;
        yearExist = true;
      }
      // we have days.
      else if (c == 'D')
      {
        // Without a y earlier in the pattern, whole years become 365 days each, so no time is
        // lost.
        if (!yearExist)
        {
          day += (year * DAYS_PER_YEAR);
          year = 0;
        }

        replace[i] = format(day, optional, digitCount);

        if (optional && replace[i].length() == 0)
        {
          skipOptional = true;
        }
        else
        {
          replace[i] = optionalBuffer + replace[i];
        }

        skipDecided = true;
        optionalBuffer = "";
        digitCount = 1;
        dayExist = true;
      }
      // we have hours.
      else if (c == 'H')
      {
        if (!yearExist)
        {
          day += (year * DAYS_PER_YEAR);
          year = 0;
        }

        // An omitted larger unit is folded into this one: with 1 day 2 h 3 min and pattern H:0m, H
        // finds no D before it, so hour becomes 2 + 24 = 26 and the output is 26:03.
        if (!dayExist)
        {
          hour += (day * HOURS_PER_DAY);
          day = 0;
        }

        replace[i] = format(hour, optional, digitCount);

        if (optional && replace[i].length() == 0)
        {
          skipOptional = true;
        }
        else
        {
          replace[i] = optionalBuffer + replace[i];
        }

        skipDecided = true;
        optionalBuffer = "";
        digitCount = 1;
        hourExist = true;
      }
      // we have minutes.
      else if (c == 'm')
      {
        if (!yearExist)
        {
          day += (year * DAYS_PER_YEAR);
          year = 0;
        }

        if (!dayExist)
        {
          hour += (day * HOURS_PER_DAY);
          day = 0;
        }

        if (!hourExist)
        {
          minute += (hour * MINUTES_PER_HOUR);
          hour = 0;
        }

        replace[i] = format(minute, optional, digitCount);

        if (optional && replace[i].length() == 0)
        {
          skipOptional = true;
        }
        else
        {
          replace[i] = optionalBuffer + replace[i];
        }

        skipDecided = true;
        optionalBuffer = "";
        digitCount = 1;
        minuteExist = true;
      }
      // we have seconds.
      else if (c == 's')
      {
        if (!yearExist)
        {
          day += (year * DAYS_PER_YEAR);
          year = 0;
        }

        if (!dayExist)
        {
          hour += (day * HOURS_PER_DAY);
          day = 0;
        }

        if (!hourExist)
        {
          minute += (hour * MINUTES_PER_HOUR);
          hour = 0;
        }

        if (!minuteExist)
        {
          second += (minute * SECONDS_PER_MINUTE);
          minute = 0;
        }

        replace[i] = format(second, optional, digitCount);

        if (optional && replace[i].length() == 0)
        {
          skipOptional = true;
        }
        else
        {
          replace[i] = optionalBuffer + replace[i];
        }

        skipDecided = true;
        optionalBuffer = "";
        digitCount = 1;
        secondExist = true;
      }
      // we have milliseconds.
      else if (c == 'S')
      {
        if (!yearExist)
        {
          day += (year * DAYS_PER_YEAR);
          year = 0;
        }

        if (!dayExist)
        {
          hour += (day * HOURS_PER_DAY);
          day = 0;
        }

        if (!hourExist)
        {
          minute += (hour * MINUTES_PER_HOUR);
          hour = 0;
        }

        if (!minuteExist)
        {
          second += (minute * SECONDS_PER_MINUTE);
          minute = 0;
        }

        // Milliseconds absorb every larger unit missing earlier in the pattern, so a pattern of
        // only S prints the whole duration in ms.
        if (!secondExist)
        {
          millisecond += (second * MS_PER_SECOND);
          second = 0;
        }

        replace[i] = format(millisecond, optional, digitCount);

        if (optional && replace[i].length() == 0)
        {
          skipOptional = true;
        }
        else
        {
          replace[i] = optionalBuffer + replace[i];
        }

        skipDecided = true;
        optionalBuffer = "";
        digitCount = 1;
        millisecondExist = true;
      }
      else
      {
        // Plain text is kept outside brackets and inside a bracket whose unit is not empty, and it
        // is buffered until a unit decides. After ], skipDecided is false again, so text there
        // waits in the buffer for the next unit.
        if (!optional || (optional && !skipOptional))
        {
          if (skipDecided)
          {
            replace[i] = String.valueOf(c);
          }
          else
          {
            optionalBuffer = optionalBuffer + String.valueOf(c);
          }
        }
      }

      lastChar = c;
    }

    return concat(replace);
  }

  public Locale getLocale()
  {
    return locale;
  }

  public TimeZone getTimezone()
  {
    return timezone;
  }

  public String getTimezoneString()
  {
    return timezoneString;
  }

  public boolean isDifferingTimezone()
  {
    return differingTimezone;
  }

  public void setDatetimePattern(String pattern)
  {
    datetimePattern = pattern;
  }

  public void setDurationPattern(String pattern)
  {
    durationPattern = pattern;
  }

  public void setLocale(Locale locale)
  {
    // timezoneString is not rebuilt here, so its display name stays in the previous locale until
    // setTimezone runs.
    this.locale = locale;
  }

  public void setTimezone(TimeZone timezone)
  {
    this.timezone = timezone;
    // Keeps timezoneString and differingTimezone in step with the new zone.
    buildTimeZoneString();
  }

  protected void init(Locale l, TimeZone t, Locale sl, TimeZone st)
  {
    // All four fields are set before buildTimeZoneString, which reads timezone, systemTimezone and
    // locale.
    locale = l;
    timezone = t;
    systemLocale = sl;
    systemTimezone = st;
    buildTimeZoneString();
  }

  public void buildTimeZoneString()
  {
    // Compares raw offsets only, so daylight saving time does not count as a difference.
    if (systemTimezone.getRawOffset() != timezone.getRawOffset())
    {
      differingTimezone = true;
      log.debug("init(): differing time zone: requested=" + timezone.getID() + ", system="
          + systemTimezone.getID());
    }
    else
    {
      differingTimezone = false;
    }

    // construct time zone string.
    String tmp = timezone.getID();
    tmp += " " + timezone.getDisplayName(locale);

    String offset = " (GMT";
    // Whole hours, truncated toward zero: 19800000 ms gives (GMT+5), and -18000000 ms gives
    // (GMT-5), the minus coming from the number itself rather than from the branch below.
    int oset = (int) (timezone.getRawOffset() / MS_PER_HOUR);
    if (oset >= 0)
    {
      offset += "+";
    }
    offset = offset + oset + ")";

    timezoneString = tmp + offset;
  }

  /**
   * Calculates the Duration (Year, Day, Hour, ect.) for this long value.
   * 
   * @param duration : Duration in Milliseconds.
   */
  private void calculateDurationElements(long duration)
  {
    // Successive division peels off each unit from the largest down, so 90061001 ms gives 0 years,
    // 1 day, 1 h, 1 min, 1 s and 1 ms. A negative input gives parts that are all zero or negative,
    // since Java division truncates toward zero.
    year = (duration / MS_PER_YEAR);
    duration -= (year * MS_PER_YEAR);

    day = (duration / MS_PER_DAY);
    duration -= (day * MS_PER_DAY);

    hour = (duration / MS_PER_HOUR);
    duration -= (hour * MS_PER_HOUR);

    minute = (duration / MS_PER_MINUTE);
    duration -= (minute * MS_PER_MINUTE);

    second = (duration / MS_PER_SECOND);
    duration -= (second * MS_PER_SECOND);

    millisecond = duration;
  }

  private String concat(String[] str)
  {
    StringBuffer buffer = new StringBuffer();

    for (int i = 0; i < str.length; i++)
    {
      // Null and empty entries add nothing, so skipped pattern characters leave no trace in the
      // output.
      if (str[i] != null && str[i].length() > 0)
      {
        buffer.append(str[i]);
      }
    }

    return buffer.toString();
  }

  /**
   * Returns an empty string for a zero or negative value in a bracket, which getDuration reads as
   * the signal to skip that bracket. Otherwise it left-pads with zeros to digitCount, so 7 with
   * width 3 gives 007 and 1234 with width 2 stays 1234.
   */
  private String format(long value, boolean optional, int digitCount)
  {
    int digitDiv = 0;
    StringBuffer buffer = new StringBuffer();

    if (!(value <= 0 && optional))
    {
      buffer.append(value);
      digitDiv = digitCount - buffer.length();

      if (digitDiv > 0)
      {
        for (int i = 0; i < digitDiv; i++)
        {
          buffer.insert(0, "0");
        }
      }
    }

    return buffer.toString();
  }
}
