package blackboard.data;

/**
 * Thrown when an object is not fit to be stored.
 */
public class ValidationException extends Exception
{
  private static final long serialVersionUID = -3317614729475622491L;

  public ValidationException(String message)
  {
    super(message);
  }
}
