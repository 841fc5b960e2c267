/*
 * Checks DateUtil in three areas: formatting an instant in a given locale and zone, formatting
 * durations by pattern, and reporting a zone that differs from another.
 */
package de.seldelia.util.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilTest {

  @Test
  public void formatsDateTimeInItsLocaleAndZone() {
    DateUtil util = new DateUtil(Locale.GERMANY, TimeZone.getTimeZone("Europe/Berlin"));
    // Instant 0 shows an hour ahead in Berlin, which was then at UTC+1.
    assertEquals("01 Jan. 70 01:00:00", util.getDateTime(0));
    assertEquals("Donnerstag", util.getDateTime(0, "EEEE"));
  }

  @Test
  public void formatsDurations() {
    DateUtil util = new DateUtil();
    // 93784000 ms is 1 d + 2 h + 3 min + 4 s (86400000 + 7200000 + 180000 + 4000).
    assertEquals("1 02:03:04", util.getDuration(93784000));
    // The bracketed day part is left out when there are no whole days.
    assertEquals("01:02", util.getDuration(3723000, "[D ]0H:0m"));
    assertEquals("1 02:03", util.getDuration(93784000, "[D ]0H:0m"));
    // With no hour field, the minutes hold all 62.
    assertEquals("62:03", util.getDuration(3723000, "0m:0s"));
    // Text outside the fields is kept as written.
    assertEquals("x 01:02", util.getDuration(3723000, "x 0H:0m"));
  }

  @Test
  public void describesADifferingTimeZone() {
    DateUtil util = new DateUtil(Locale.ENGLISH, TimeZone.getTimeZone("Asia/Kolkata"), Locale.ENGLISH,
        TimeZone.getTimeZone("UTC"));
    assertTrue(util.isDifferingTimezone());
    assertEquals("Asia/Kolkata India Standard Time (GMT+5)", util.getTimezoneString());
    assertFalse(new DateUtil().isDifferingTimezone());
  }
}
