package blackboard.base;

/**
 * Version of the application, handed to every loader and persister when it is initialised.
 */
public class AppVersion
{
  private final String _version;

  /**
   * @param version the version text, e.g. "1.0"
   */
  public AppVersion(String version)
  {
    _version = version;
  }

  /**
   * @return the version text
   */
  public String getVersion()
  {
    return _version;
  }
}
