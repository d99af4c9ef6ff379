package blackboard.platform.log;

/**
 * Writes messages of the platform to its log.
 */
public interface LogService
{
  void logError(String message);

  void logError(String message, Throwable t);

  void logDebug(String message);
}
