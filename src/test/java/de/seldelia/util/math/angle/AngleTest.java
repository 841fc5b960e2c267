/*
 * Checks UnversalAngleParser on three notations: decimal degrees, degrees with minutes, and
 * degrees with minutes and seconds. Also checks PatternAngleFormat with its default pattern and
 * with a full pattern.
 */
package de.seldelia.util.math.angle;

import static org.junit.Assert.assertEquals;

import de.seldelia.util.math.angle.impl.PatternAngleFormat;
import de.seldelia.util.math.angle.impl.UnversalAngleParser;

import org.junit.Test;

public class AngleTest {

  @Test
  public void parsesTheThreeNotations() {
    AngleParser parser = new UnversalAngleParser();
    // A comma is read as the decimal point, and W or S makes the result negative.
    assertEquals(12.5, parser.parse("12,5°"), 1e-9);
    assertEquals(-12.5, parser.parse("12,5°W"), 1e-9);
    assertEquals(12.5 + 0.5 / 60, parser.parse("12°30,5'"), 1e-9);
    assertEquals(48 + 8 / 60.0 + 30 / 3600.0, parser.parse("48°8'30''"), 1e-9);
    assertEquals(-(48 + 8 / 60.0 + 30 / 3600.0), parser.parse("48°8'30\"S"), 1e-9);
    assertEquals(5400000, parser.parseIntoMS("1.5°"));
    assertEquals(-5400000, parser.parseIntoMS("1.5° W"));
    // 1° 30' 30" is 3600000 + 1800000 + 30000.
    assertEquals(5430000, parser.parseIntoMS("1°30'30''"));
  }

  @Test
  public void formatsByPattern() {
    AngleFormat defaultFormat = new PatternAngleFormat();
    assertEquals("1° 30.5000'", defaultFormat.format(5430000));

    AngleFormat full = new PatternAngleFormat("ddd°mm'ss\" h");
    // 41445500 is 39600000 (11°) + 1800000 (30') + 45500 (45.5"). ddd pads the degrees to three
    // digits, and the sign picks W, or N when isLongitude is false.
    assertEquals("011°30'45.5\" W", full.format(-41445500, true));
    assertEquals("011°30'45.5\" N", full.format(41445500, false));
  }
}
