/*
 * Checks GPSPosition in three ways. It parses RMC and GGA records, splits signed angles in
 * thousandths of an arc second into degree, minute and second parts, and writes records from a
 * parameter map that are then read back. It also checks that created records carry UTC times
 * whatever the default zone is, and that south and west come out negative both when parsing and in
 * the position text.
 */
package de.seldelia.util.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;

public class GPSPositionTest {

  private static final String RMC = "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A";
  private static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";

  @Test
  public void readsRmcAndGgaRecords() {
    GPSPosition p = new GPSPosition(RMC, GGA);
    assertTrue(p.isValid());
    assertEquals(764426119000L, p.getTimestamp());
    assertEquals(48, p.getLatitudeArcDegree());
    assertEquals(7, p.getLatitudeArcMinute());
    // 4807.038 is 48° and 7.038 minutes, and 0.038 minutes times 60 is 2.28 seconds.
    assertEquals(2.28f, p.getLatitudeArcSecond(), 0.001f);
    assertEquals("N", p.getLatitudeIndicator());
    assertEquals(11, p.getLongitudeArcDegree());
    assertEquals(31, p.getLongitudeArcMinute());
    assertEquals("E", p.getLongitudeIndicator());
    assertEquals((48 * 3600 + 7 * 60 + 2.28) * 1000, p.getLatitudeMSec(), 20); // computed in float
    // 11° 31' is (39600 + 1860) * 1000 = 41460000.
    assertEquals((11 * 3600 + 31 * 60) * 1000, p.getLongitudeMSec());
    // The RMC speed field times 1.852 gives km/h, so 22.4 becomes about 41.48.
    assertEquals(22.4f * 1.852f, p.getSpeedKmh(), 0.001f);
    assertEquals(84.4f, p.getCourse(), 0.001f);
    assertEquals(8, p.getNumberOfSatellites());
    assertEquals(545.4f, p.getAltitude(), 0.001f);
    assertEquals(0.9f, p.getTolerance(), 0.001f);
    // GGA quality 1 gives false here, while quality 2 in a later test gives true.
    assertFalse(p.isDifferentialGPSused());

    // a malformed satellite count stops the GGA fields from there on, the RMC values stay
    GPSPosition bad = new GPSPosition(RMC, GGA.replace(",08,", ",x8,"));
    assertTrue(bad.isValid());
    assertEquals(11, bad.getLongitudeArcDegree());
    assertEquals(0, bad.getNumberOfSatellites());
    assertEquals(0f, bad.getAltitude(), 0f);
  }

  @Test
  public void splitsMilliArcSecondsIntoArcValues() {
    // Longitude comes first and latitude second. -45045500 is 43200000 + 1800000 + 45500, which is
    // 12° 30' 45.5" west.
    GPSPosition p = new GPSPosition(-45045500, 174600000);
    assertEquals("W", p.getLongitudeIndicator());
    assertEquals(12, p.getLongitudeArcDegree());
    assertEquals(30, p.getLongitudeArcMinute());
    assertEquals(45.5f, p.getLongitudeArcSecond(), 0.02f);
    assertEquals("N", p.getLatitudeIndicator());
    assertEquals(48, p.getLatitudeArcDegree());
    assertEquals(30, p.getLatitudeArcMinute());
    // A position built from the two coordinates alone is not full featured.
    assertFalse(p.isFullFeaturedData());
    assertEquals("48° 30.0000' N", p.getLatitudeToString());
    // 30' plus 45.5"/60 gives 30.7583 minutes, printed to four decimals.
    assertEquals("12° 30.7583' W", GPSPosition.formatLongitude(-45045500));
  }

  @Test
  public void createdRecordsReadBack() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("time", "764426119000");
    // -174600000 is 48.5° south and 41400000 is 11.5° east, at 3,600,000 per degree.
    params.put("latitude", "-174600000");
    params.put("longitude", "41400000");
    params.put("speed", "22.4");
    params.put("sats", "8");
    params.put("altitude", "545.4");
    params.put("quality", "2");

    // The record type is matched without regard to case: rmc and GGA both work, and so does gga
    // below.
    GPSPosition p = new GPSPosition(GPSPosition.createNMEArecord("rmc", params),
        GPSPosition.createNMEArecord("GGA", params));
    assertTrue(p.isValid());
    assertEquals(-174600000, p.getLatitudeMSec());
    assertEquals("S", p.getLatitudeIndicator());
    assertEquals(41400000, p.getLongitudeMSec());
    assertEquals(22.4f, p.getSpeedKmh() / 1.852f, 0.001f);
    assertEquals(8, p.getNumberOfSatellites());
    assertEquals(545.4f, p.getAltitude(), 0.001f);
    assertTrue(p.isDifferentialGPSused());

    try {
      GPSPosition.createNMEArecord("gsv", params);
      fail("gsv is no supported record type");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void recordsCarryTheTimeInUtc() {
    TimeZone zone = TimeZone.getDefault();
    // The default zone is JVM-wide, hence the restore in finally. Tokyo lies far enough from UTC
    // that a record in local time would show another hour.
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    try {
      Map<String, String> params = new HashMap<String, String>();
      params.put("time", "764465719560"); // 23 March 1994 23:35:19.56 UTC
      // Hundredths of a second are written into the record's time field.
      assertTrue(GPSPosition.createNMEArecord("gga", params).startsWith("$GPGGA,233519.56,"));
      String rmc = GPSPosition.createNMEArecord("rmc", params);
      assertTrue(rmc.startsWith("$GPRMC,233519.56,"));
      // An empty GGA string is accepted. The read timestamp drops the 560 ms and keeps whole
      // seconds.
      assertEquals(764465719000L, new GPSPosition(rmc, "").getTimestamp());
    } finally {
      TimeZone.setDefault(zone);
    }
  }

  @Test
  public void southAndWestAreNegative() {
    // 48.5 * 3600000 is 174600000, and the S suffix makes it negative.
    assertEquals(-174600000, GPSPosition.parseLatitudeMS("48.5°S"));
    assertEquals(-41400000, GPSPosition.parseLongitudeMS("11.5°W"));
    assertTrue(GPSPosition.parseLatitudeMS("48°30'S") < 0);
    assertTrue(GPSPosition.parseLongitudeMS("11°31'W") < 0);
    assertEquals(174600000, GPSPosition.parseLatitudeMS("48.5°N"));
    assertEquals(41400000, GPSPosition.parseLongitudeMS("11.5°E"));

    GPSPosition p = GPSPosition.parse("48.5°S", "11.5°W");
    assertEquals(-174600000, p.getLatitudeMSec());
    assertEquals(-41400000, p.getLongitudeMSec());
    assertEquals(48, p.getLatitudeArcDegree());
    assertEquals(30, p.getLatitudeArcMinute());
    assertEquals(11, p.getLongitudeArcDegree());
    assertEquals(30, p.getLongitudeArcMinute());
    assertEquals("S", p.getLatitudeIndicator());
    assertEquals("W", p.getLongitudeIndicator());
    // The position text puts the longitude first, with minutes to one decimal here, where
    // getLatitudeToString gives four.
    assertEquals("11° 30.0' W, 48° 30.0' S", p.getPositionString());
  }
}
