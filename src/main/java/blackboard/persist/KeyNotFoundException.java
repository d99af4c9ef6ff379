package blackboard.persist;

/**
 * Thrown when no stored object matches the key or criteria asked for.
 */
public class KeyNotFoundException extends PersistenceException
{
  private static final long serialVersionUID = -6290857710926343818L;

  public KeyNotFoundException()
  {
    super();
  }

  public KeyNotFoundException(String message)
  {
    super(message);
  }

  public KeyNotFoundException(Throwable cause)
  {
    super(cause);
  }

  public KeyNotFoundException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
