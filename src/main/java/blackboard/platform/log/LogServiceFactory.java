/*
 * Gives every caller one shared LogService that prints each message to standard error with an
 * ERROR or DEBUG prefix. The error form taking a Throwable prints the message line, then the stack
 * trace unless the Throwable is null.
 */
package blackboard.platform.log;

/**
 * Hands out the one LogService, which writes to System.err.
 */
public class LogServiceFactory
{
  private static final LogService INSTANCE = new StandardErrorLogService();

  private LogServiceFactory()
  {
  }

  public static LogService getInstance()
  {
    return INSTANCE;
  }

  private static final class StandardErrorLogService implements LogService
  {
    public void logError(String message)
    {
      System.err.println("ERROR " + message);
    }

    public void logError(String message, Throwable t)
    {
      logError(message);
      if (t != null)
      {
        t.printStackTrace(System.err);
      }
    }

    public void logDebug(String message)
    {
      System.err.println("DEBUG " + message);
    }
  }
}
