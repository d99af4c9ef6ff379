package blackboard.db;

/**
 * Thrown when no connection to the database can be had.
 */
public class ConnectionNotAvailableException extends Exception
{
  private static final long serialVersionUID = -1960381474683287347L;

  public ConnectionNotAvailableException(String message)
  {
    super(message);
  }

  public ConnectionNotAvailableException(Throwable cause)
  {
    super(cause);
  }
}
