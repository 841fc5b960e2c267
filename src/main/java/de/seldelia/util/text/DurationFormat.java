/*
 * Formats a millisecond duration as text by a pattern in which y, D, H, m, s and S stand for
 * years, days, hours, minutes, seconds and milliseconds. calculate first splits the duration into
 * six components; the pattern loop then walks the pattern once, writing each token's text into its
 * own slot of a parts array, which concat joins while skipping empty slots. A larger unit not yet
 * emitted earlier in the pattern is folded down into the next smaller unit that is. Leading 0
 * characters set a minimum width, quotes mark literal text, and brackets enclose an optional
 * section that disappears when its field comes out empty.
 */
package de.seldelia.util.text;

public class DurationFormat {
  private static final int  DAYS_PER_YEAR       = 365;
  
  private static final int  HOURS_PER_DAY       = 24;
  
  private static final int  MINUTES_PER_HOUR    = 60;
  
  private static final int  SECONDS_PER_MINUTE  = 60;
  
  private static final int  MS_PER_SECOND       = 1000;
  
  /**
   * The 1l factor forces long arithmetic; MS_PER_YEAR, 365 * 86400000 = 31536000000, exceeds the
   * int range.
   */
  private static final long MS_PER_MINUTE       = 1l * SECONDS_PER_MINUTE * MS_PER_SECOND;
  
  private static final long MS_PER_HOUR         = 1l * MINUTES_PER_HOUR * MS_PER_MINUTE;
  
  private static final long MS_PER_DAY          = 1l * HOURS_PER_DAY * MS_PER_HOUR;
  
  private static final long MS_PER_YEAR         = 1l * DAYS_PER_YEAR * MS_PER_DAY;
  
  /**
   * Positions in the array returned by calculate, from milliseconds at 0 up to years at 5;
   * TIME_COMPONENT_SIZE is its length.
   */
  private static final int  YEAR_INDEX          = 5;
  
  private static final int  DAY_INDEX           = 4;
  
  private static final int  HOUR_INDEX          = 3;
  
  private static final int  MINUTE_INDEX        = 2;
  
  private static final int  SECOND_INDEX        = 1;
  
  private static final int  MILLISECOND_INDEX   = 0;
  
  private static final int  TIME_COMPONENT_SIZE = 6;
  
  /**
   * Default pattern used by format(long); set only through setFormat, which rejects null and empty
   * values.
   */
  private String            format;
  
  
  public DurationFormat() {
  }
  
  public DurationFormat(String format) {
    setFormat(format);
  }
  
  public String format(long duration) {
    return format(duration, getFormat());
  }
  
  /**
   * Example: pattern "0H:0m" with 3723000 ms gives components 1 h, 2 min, 3 s and the result
   * "01:02"; the seconds are dropped because no token shows them, while with pattern "m" alone the
   * hour is folded in and the result is "62".
   */
  public String format(long duration, String formatPattern) {
    long[] timeComponents = calculate(duration);
    // Each flag turns true once its token has been emitted; a later smaller unit keeps only its
    // remainder when the next larger unit's flag is set, otherwise it absorbs that unit.
    boolean dayExist = false, hourExist = false, millisecondExist = false, minuteExist = false, secondExist = false, yearExist = false;
    String[] parts = new String[formatPattern.length()];
    // State of the current bracket section: skipOptional drops the rest of the section after its
    // field came out empty, skipDecided marks that the field has been written, and optionalBuffer
    // holds section text seen before the field.
    boolean optional = false, skipOptional = false, skipDecided = false;
    String optionalBuffer = "";
    // Minimum width of the next field; starts at 1 and is reset to 1 after each field.
    int digitCount = 1;
    boolean literal = false;
    // lastChar lets a doubled quote be told apart from the end of a quoted run.
    char lastChar = 0, ch;
    
    for (int i = 0; i < parts.length; ++i) {
      ch = formatPattern.charAt(i);
      
      // Inside quotes every character is copied as is, including the field letters.
      if (literal && ch != '\'') {
        parts[i] = String.valueOf(ch);
      } else if (literal && ch == '\'') {
        literal = false;
        if (lastChar == '\'') {
          parts[i] = String.valueOf(ch);
        }
      } else if (ch == '\'') {
        literal = true;
      } else if (ch == '[') {
        optional = true;
        skipOptional = false;
        skipDecided = false;
        optionalBuffer = "";
      } else if (ch == ']') {
        optional = false;
        skipOptional = false;
        skipDecided = false;
        optionalBuffer = "";
      } else if (ch == '0') {
        ++digitCount;
      } else if (ch == 'y') {
        parts[i] = format(timeComponents[YEAR_INDEX], optional, digitCount);
        // An empty result occurs only in an optional section when the value is not positive; the
        // field then hides the rest of its section, otherwise any buffered leading text is
        // prepended.
        if (optional && parts[i].length() == 0) {
          skipOptional = true;
        } else {
          parts[i] = optionalBuffer + parts[i];
        }
        skipDecided = true;
        optionalBuffer = "";
        digitCount = 1;
        yearExist = true;
      } else if (ch == 'D') {
        // Years not shown earlier move into days at a fixed 365 days per year; the same cascade
        // repeats in each smaller unit below, rewriting components in place so later tokens see
        // the folded values.
        if (!yearExist) {
          timeComponents[DAY_INDEX] += timeComponents[YEAR_INDEX] * DAYS_PER_YEAR;
          timeComponents[YEAR_INDEX] = 0;
        }
        parts[i] = format(timeComponents[DAY_INDEX], optional, digitCount);
        if (optional && parts[i].length() == 0) {
          skipOptional = true;
        } else {
          parts[i] = optionalBuffer + parts[i];
        }
        skipDecided = true;
        optionalBuffer = "";
        digitCount = 1;
        dayExist = true;
      } else if (ch == 'H') {
        if (!yearExist) {
          timeComponents[DAY_INDEX] += timeComponents[YEAR_INDEX] * DAYS_PER_YEAR;
          timeComponents[YEAR_INDEX] = 0;
        }
        if (!dayExist) {
          timeComponents[HOUR_INDEX] += timeComponents[DAY_INDEX] * HOURS_PER_DAY;
          timeComponents[DAY_INDEX] = 0;
        }
        parts[i] = format(timeComponents[HOUR_INDEX], optional, digitCount);
        if (optional && parts[i].length() == 0) {
          skipOptional = true;
        } else {
          parts[i] = optionalBuffer + parts[i];
        }
        skipDecided = true;
        optionalBuffer = "";
        digitCount = 1;
        hourExist = true;
      } else if (ch == 'm') {
        if (!yearExist) {
          timeComponents[DAY_INDEX] += timeComponents[YEAR_INDEX] * DAYS_PER_YEAR;
          timeComponents[YEAR_INDEX] = 0;
        }
        if (!dayExist) {
          timeComponents[HOUR_INDEX] += timeComponents[DAY_INDEX] * HOURS_PER_DAY;
          timeComponents[DAY_INDEX] = 0;
        }
        if (!hourExist) {
          timeComponents[MINUTE_INDEX] += timeComponents[HOUR_INDEX] * MINUTES_PER_HOUR;
          timeComponents[HOUR_INDEX] = 0;
        }
        parts[i] = format(timeComponents[MINUTE_INDEX], optional, digitCount);
        if (optional && parts[i].length() == 0) {
          skipOptional = true;
        } else {
          parts[i] = optionalBuffer + parts[i];
        }
        skipDecided = true;
        optionalBuffer = "";
        digitCount = 1;
        minuteExist = true;
      } else if (ch == 's') {
        if (!yearExist) {
          timeComponents[DAY_INDEX] += timeComponents[YEAR_INDEX] * DAYS_PER_YEAR;
          timeComponents[YEAR_INDEX] = 0;
        }
        if (!dayExist) {
          timeComponents[HOUR_INDEX] += timeComponents[DAY_INDEX] * HOURS_PER_DAY;
          timeComponents[DAY_INDEX] = 0;
        }
        if (!hourExist) {
          timeComponents[MINUTE_INDEX] += timeComponents[HOUR_INDEX] * MINUTES_PER_HOUR;
          timeComponents[HOUR_INDEX] = 0;
        }
        if (!minuteExist) {
          timeComponents[SECOND_INDEX] += timeComponents[MINUTE_INDEX] * SECONDS_PER_MINUTE;
          timeComponents[MINUTE_INDEX] = 0;
        }
        parts[i] = format(timeComponents[SECOND_INDEX], optional, digitCount);
        if (optional && parts[i].length() == 0) {
          skipOptional = true;
        } else {
          parts[i] = optionalBuffer + parts[i];
        }
        skipDecided = true;
        optionalBuffer = "";
        digitCount = 1;
        secondExist = true;
      } else if (ch == 'S') {
        if (!yearExist) {
          timeComponents[DAY_INDEX] += timeComponents[YEAR_INDEX] * DAYS_PER_YEAR;
          timeComponents[YEAR_INDEX] = 0;
        }
        if (!dayExist) {
          timeComponents[HOUR_INDEX] += timeComponents[DAY_INDEX] * HOURS_PER_DAY;
          timeComponents[DAY_INDEX] = 0;
        }
        if (!hourExist) {
          timeComponents[MINUTE_INDEX] += timeComponents[HOUR_INDEX] * MINUTES_PER_HOUR;
          timeComponents[HOUR_INDEX] = 0;
        }
        if (!minuteExist) {
          timeComponents[SECOND_INDEX] += timeComponents[MINUTE_INDEX] * SECONDS_PER_MINUTE;
          timeComponents[MINUTE_INDEX] = 0;
        }
        if (!secondExist) {
          timeComponents[MILLISECOND_INDEX] += timeComponents[SECOND_INDEX] * MS_PER_SECOND;
          timeComponents[SECOND_INDEX] = 0;
        }
        parts[i] = format(timeComponents[MILLISECOND_INDEX], optional, digitCount);
        if (optional && parts[i].length() == 0) {
          skipOptional = true;
        } else {
          parts[i] = optionalBuffer + parts[i];
        }
        skipDecided = true;
        optionalBuffer = "";
        digitCount = 1;
        millisecondExist = true;
      } else if ((!optional || (optional && !skipOptional))) {
        if (!optional) {
          parts[i] = String.valueOf(ch);
        }
        if (skipDecided) {
          parts[i] = String.valueOf(ch);
        } else if (optional) {
          optionalBuffer += String.valueOf(ch);
        }
      }
      lastChar = ch;
    }
    
    // Slots left null by quotes, brackets, 0 and buffered characters are skipped by concat.
    return concat(parts);
  }
  
  public String getFormat() {
    return format;
  }
  
  /**
   * Throws IllegalArgumentException on a null or empty pattern, leaving the previous pattern in
   * place.
   */
  public void setFormat(String pattern) {
    if (pattern == null || pattern.length() == 0)
      throw new IllegalArgumentException("parameter format cannot be empty");
    this.format = pattern;
  }
  
  /**
   * Splits by successive division from years down, subtracting each whole unit before the next,
   * e.g. 90061001 ms gives 1 day, 1 h, 1 min, 1 s and 1 ms.
   */
  private long[] calculate(long duration) {
    long[] timeComponents = new long[TIME_COMPONENT_SIZE];
    
    timeComponents[YEAR_INDEX] = duration / MS_PER_YEAR;
    duration -= (timeComponents[YEAR_INDEX] * MS_PER_YEAR);
    timeComponents[DAY_INDEX] = duration / MS_PER_DAY;
    duration -= (timeComponents[DAY_INDEX] * MS_PER_DAY);
    timeComponents[HOUR_INDEX] = duration / MS_PER_HOUR;
    duration -= (timeComponents[HOUR_INDEX] * MS_PER_HOUR);
    timeComponents[MINUTE_INDEX] = duration / MS_PER_MINUTE;
    duration -= (timeComponents[MINUTE_INDEX] * MS_PER_MINUTE);
    timeComponents[SECOND_INDEX] = duration / MS_PER_SECOND;
    duration -= (timeComponents[SECOND_INDEX] * MS_PER_SECOND);
    timeComponents[MILLISECOND_INDEX] = duration;
    
    return timeComponents;
  }
  
  private String concat(String[] parts) {
    StringBuffer buffer = new StringBuffer();
    
    for (int i = 0; i < parts.length; ++i) {
      if (parts[i] != null && parts[i].length() > 0) {
        buffer.append(parts[i]);
      }
    }
    return buffer.toString();
  }
  
  /**
   * A positive value, or any value outside a section, is written in decimal and left-padded with
   * zeros to minLength; an optional value that is zero or negative gives an empty string, which
   * the caller reads as the signal to drop the section.
   */
  private String format(long value, boolean optional, int minLength) {
    StringBuffer buffer = new StringBuffer();
    
    if (value > 0 || !optional) {
      buffer.append(value);
      
      int digitDiv = minLength - buffer.length();
      if (digitDiv > 0) {
        for (int i = 0; i < digitDiv; ++i) {
          buffer.insert(0, "0");
        }
      }
    }
    
    return buffer.toString();
  }
}
