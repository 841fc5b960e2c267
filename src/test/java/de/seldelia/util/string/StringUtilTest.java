/*
 * Pins down the string helpers and the suffix file filter with sample inputs and their expected
 * outputs.
 */
package de.seldelia.util.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.seldelia.util.file.JavaFileFilter;

import java.io.File;

import org.junit.Test;

public class StringUtilTest {

  /**
   * The timeout fails the test if a call, such as replace with an empty search string, does not
   * return within ten seconds.
   */
  @Test(timeout = 10000)
  public void transformsStrings() {
    assertEquals("007", StringUtil.fillUpLeading("7", '0', 3));
    // A string already longer than the width is returned unchanged, not cut.
    assertEquals("1234", StringUtil.fillUpLeading("1234", '0', 3));
    assertEquals("a+b+c", StringUtil.replace("a-b-c", "-", "+", true));
    assertEquals("a+b-c", StringUtil.replace("a-b-c", "-", "+", false));
    // Inserted text is not searched again, so each dash becomes exactly one pair.
    assertEquals("a--b--c", StringUtil.replace("a-b-c", "-", "--", true));
    // An empty search string matches before each character and at the end.
    assertEquals("xaxbx", StringUtil.replace("ab", "", "x", true));
    assertEquals("z1z2", StringUtil.removeCRLF("z1\r\nz2"));
    assertEquals("2.50", StringUtil.roundString(2.5, 2));
    assertEquals("3.142", StringUtil.roundString(3.14159, 3));
    assertEquals("12345678.90", StringUtil.roundString(12345678.9, 2));
  }

  @Test
  public void filtersFilesBySuffix() {
    // Suffixes are split at semicolons, and the empty entry between them does not make every file
    // match.
    JavaFileFilter filter = new JavaFileFilter(".java;;.txt");
    assertTrue(filter.accept(new File("src/A.java")));
    assertTrue(filter.accept(new File("notes.txt")));
    assertFalse(filter.accept(new File("A.class")));
    // A null suffix list accepts any file.
    assertTrue(new JavaFileFilter(null).accept(new File("A.class")));
  }
}
