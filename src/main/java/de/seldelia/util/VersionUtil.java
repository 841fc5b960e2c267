package de.seldelia.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides access to properties like build date, version and repository info.
 *
 */
public class VersionUtil extends Properties {
  private static final Log log = LogFactory.getLog(VersionUtil.class);

  protected static final String REPO_PROPS = "/repository-version.properties";
  public static final String REPO_BUILD_DATE_PROP = "repository.builddate";
  public static final String REPO_VERSION_PROP = "repository.version";
  public static final String IMPL_VERSION_PROP = "implVersion";
  /** the property holding the resource name of the svn info file. **/
  protected static final String REPO_INFO_PROP = "repository.info";

  public static final String DEF_DATE_PATTERN = "dd.MM.yyyy HH:mm:ss zzz";
  private Properties svnInfo;

  public Date getBuildDate() {
    return getBuildDate(DEF_DATE_PATTERN);
  }

  public Date getBuildDate(String dateFormatPattern) {
    Date buildDate = null;
    try {
      buildDate = new SimpleDateFormat(dateFormatPattern, Locale.ENGLISH).parse(getProperty(REPO_BUILD_DATE_PROP));
    } catch (ParseException ex) {
      log.error("getBuildDate() runs into: ", ex);
    }
    return buildDate;
  }

  public String getImplVersion() {
    return getProperty(IMPL_VERSION_PROP);
  }

  public String getRepositoryInfo(String key) {
    if (svnInfo!=null) {
      return svnInfo.getProperty(key);
    } else {
      return "[no svn info]";
    }
  }

  public String getRepositoryVersion() {
    return getProperty(REPO_VERSION_PROP);
  }

  /** Loads the version properties. It uses the given class to locate the version properties resource
   * at the default location.
   *
   * @param clazz The class used to load the version properties
   * @throws IOException
   */
  public void load(Class clazz) throws IOException {
    load(clazz, REPO_PROPS);
  }

  /** Loads the version properties. It uses the given class and resname as name of the properties resource.
   *
   * @param clazz The class used to load the version properties
   * @param resname The resource name of the version properties
   * @throws IOException
   */
  public void load(Class clazz, String resname) throws IOException {

    InputStream is = clazz.getResourceAsStream(resname);
    if (is == null) {
      throw new IOException("Version Ressource not found");
    }
    try {
      load(is);
    } finally {
      is.close();
    }

    // read svn info properties.
    String svnInfoResName = getProperty(REPO_INFO_PROP);
    if (svnInfoResName!=null) {
      svnInfoResName = svnInfoResName.trim();
      is = clazz.getResourceAsStream(svnInfoResName);
      if (is!=null) {
        svnInfo = new Properties();
        try {
          svnInfo.load(is);
        } finally {
          is.close();
        }
        if (log.isDebugEnabled()) {
          log.debug("load() snvinfo: "+svnInfo);
        }
      } else {
        log.error("load() cannot load svninfo resource. res not found: '"+svnInfoResName+"'");
      }
    } else {
      log.debug("load() no svninfo resource found");
      svnInfo = null;
    }
  }


}
