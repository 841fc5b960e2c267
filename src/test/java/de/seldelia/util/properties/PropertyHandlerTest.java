/*
 * Checks PropertyHandler's typed getters against one temporary properties file. The test writes
 * the file, loads it through the constructor, then reads each key with a default. It expects the
 * parsed value, or the default where the key is missing or its value cannot be read as that type.
 */
package de.seldelia.util.properties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyHandlerTest {

  /**
   * JUnit creates this folder before the test and deletes it afterwards.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void readsTypedValuesWithDefaults() throws Exception {
    File file = folder.newFile("test.properties");
    try (FileWriter out = new FileWriter(file)) {
      out.write("flag = true\nbadFlag=yes\ncolor=10, 20,30\ntwoColors=1,2\nd=2.5\nds=1.5,x,3\nf=0.25\n"
          + "i=42\nbadInt=4x2\nis=1,2,3\nl=9000000000\nss= a , b\ns= text \n");
    }
    PropertyHandler handler = new PropertyHandler(file.getPath());

    assertTrue(handler.getBoolean("flag", false));
    assertFalse(handler.getBoolean("badFlag", false));
    assertEquals(new Color(10, 20, 30), handler.getColor("color", Color.BLACK));
    // Only two components are given, so the default colour comes back.
    assertEquals(Color.BLACK, handler.getColor("twoColors", Color.BLACK));
    assertEquals(2.5, handler.getDouble("d", 0), 0);
    // The unreadable element x becomes 0 instead of the whole default, so the other elements keep
    // their positions.
    assertArrayEquals(new double[] { 1.5, 0, 3 }, handler.getDoubleArray("ds", null), 0);
    assertEquals(0.25f, handler.getFloat("f", 0), 0);
    assertEquals(42, handler.getInt("i", 0));
    assertEquals(7, handler.getInt("badInt", 7));
    assertArrayEquals(new int[] { 1, 2, 3 }, handler.getIntArray("is", null));
    assertEquals(9000000000L, handler.getLong("l", 0));
    assertArrayEquals(new String[] { "a", "b" }, handler.getStrArray("ss", null));
    // Blanks around the value are trimmed.
    assertEquals("text", handler.getString("s", null));
    assertEquals("default", handler.getString("missing", "default"));
    assertEquals(5, handler.getInt("missing", 5));

    // A missing file is reported by the return value -1, not by an exception.
    assertEquals(-1, handler.loadPropertyFile(new File(folder.getRoot(), "none.properties").getPath()));
  }
}
