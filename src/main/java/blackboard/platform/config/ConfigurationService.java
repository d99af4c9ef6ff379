package blackboard.platform.config;

/**
 * Reads the settings of the platform. A Java system property of the given name wins, then the
 * value in bb-config.properties on the classpath, then the default.
 */
public interface ConfigurationService
{
  /**
   * @return the value of the setting, or null when it is not set
   */
  String getBbProperty(String name);

  /**
   * @return the value of the setting, or defaultValue when it is not set
   */
  String getBbProperty(String name, String defaultValue);
}
