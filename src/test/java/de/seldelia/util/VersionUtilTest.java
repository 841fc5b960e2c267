/*
 * Loads the version data kept for VersionUtil's own class, then checks both version getters
 * against the project.version property, that a build date is present, and the placeholder text for
 * repository info.
 */
package de.seldelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class VersionUtilTest {

  @Test
  public void loadsVersionAndBuildDateOfThisBuild() throws Exception {
    VersionUtil v = new VersionUtil();
    v.load(VersionUtil.class);

    assertEquals(System.getProperty("project.version"), v.getRepositoryVersion());
    assertEquals(System.getProperty("project.version"), v.getImplVersion());
    assertNotNull(v.getBuildDate());
    assertEquals("[no svn info]", v.getRepositoryInfo("revision"));
  }
}
