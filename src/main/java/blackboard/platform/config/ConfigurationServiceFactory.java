/*
 * Builds the platform's single ConfigurationService on first request from bb-config.properties on
 * the classpath. Each lookup checks the Java system property first, then the loaded file, then the
 * caller's default. The file is read only once, but system properties are read on every call, so
 * one set after the first getInstance still takes effect.
 */
package blackboard.platform.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Hands out the one ConfigurationService, which reads bb-config.properties from the classpath once.
 */
public class ConfigurationServiceFactory
{
  private static final String SETTINGS_FILE = "/bb-config.properties";

  private static ConfigurationService _instance;

  private ConfigurationServiceFactory()
  {
  }

  public static synchronized ConfigurationService getInstance()
  {
    // Synchronizing on the class keeps two first callers from loading the file twice and ending up
    // with different instances.
    if (_instance == null)
    {
      _instance = new PropertiesConfigurationService(load());
    }
    return _instance;
  }

  /**
   * A missing file leaves only system properties and defaults.
   */
  private static Properties load()
  {
    Properties settings = new Properties();
    try (InputStream in = ConfigurationServiceFactory.class.getResourceAsStream(SETTINGS_FILE))
    {
      if (in != null)
      {
        settings.load(in);
      }
    }
    catch (IOException e)
    {
      throw new IllegalStateException("Cannot read " + SETTINGS_FILE, e);
    }
    return settings;
  }

  private static final class PropertiesConfigurationService implements ConfigurationService
  {
    private final Properties _settings;

    PropertiesConfigurationService(Properties settings)
    {
      _settings = settings;
    }

    public String getBbProperty(String name)
    {
      return getBbProperty(name, null);
    }

    public String getBbProperty(String name, String defaultValue)
    {
      String value = System.getProperty(name);
      if (value == null)
      {
        value = _settings.getProperty(name, defaultValue);
      }
      return value;
    }
  }
}
