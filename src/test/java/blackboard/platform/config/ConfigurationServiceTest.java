/*
 * Checks the lookup order of getBbProperty on the shared service instance. A JVM system property
 * wins over the settings file, and the file wins over the caller's fallback. With neither a value
 * nor a fallback, the result is null.
 */
package blackboard.platform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ConfigurationServiceTest
{
  @Test
  public void systemPropertyOverSettingsFileOverDefault()
  {
    ConfigurationService settings = ConfigurationServiceFactory.getInstance();
    String inFile = "bbconfig.database.instance";
    String absent = "bbconfig.test.not.in.the.file";

    assertEquals("BBSID", settings.getBbProperty(inFile, "fallback"));
    assertEquals("fallback", settings.getBbProperty(absent, "fallback"));
    assertNull(settings.getBbProperty(absent));

    System.setProperty(inFile, "OTHERSID");
    System.setProperty(absent, "given");
    try
    {
      assertEquals("OTHERSID", settings.getBbProperty(inFile));
      assertEquals("given", settings.getBbProperty(absent, "fallback"));
    }
    finally
    {
      // Clearing in finally keeps these properties out of other tests even when an assertion
      // fails.
      System.clearProperty(inFile);
      System.clearProperty(absent);
    }
    assertEquals("BBSID", settings.getBbProperty(inFile));
  }
}
