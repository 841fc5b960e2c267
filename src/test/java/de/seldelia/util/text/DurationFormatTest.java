/*
 * Formats millisecond durations by pattern and checks that a refused pattern keeps the previous
 * one.
 */
package de.seldelia.util.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DurationFormatTest {

  @Test
  public void formatsByPattern() {
    DurationFormat format = new DurationFormat("0H:0m");
    // 3723000 ms is 1 h 2 min 3 s, and each 0 pads its field to two digits.
    assertEquals("01:02", format.format(3723000));
    // Without an hour field, all 62 minutes show.
    assertEquals("62", format.format(3723000, "m"));
    // The bracketed day part is dropped when the day count is zero.
    assertEquals("01:02", format.format(3723000, "[D d ]0H:0m"));
    assertEquals("1 d 02:03", format.format(93784000, "[D d ]0H:0m"));
    assertEquals("3723 s", format.format(3723000, "s' s'"));
    assertEquals("x 1, 2", format.format(93784000, "[x D, H]"));

    try {
      format.setFormat("");
      fail("an empty pattern is refused");
    } catch (IllegalArgumentException expected) {
      assertEquals("0H:0m", format.getFormat());
    }
  }
}
