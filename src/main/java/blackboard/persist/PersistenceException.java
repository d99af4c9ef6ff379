/*
 * Checked base of the persistence errors, extended by KeyNotFoundException; JdbcQueryHelper wraps
 * each SQLException in one, and TransactionInterfaceFactory reports transaction failures with it.
 */
package blackboard.persist;

/**
 * Thrown when loading or storing fails.
 */
public class PersistenceException extends Exception
{
  private static final long serialVersionUID = 2186327925371069052L;

  public PersistenceException()
  {
    super();
  }

  public PersistenceException(String message)
  {
    super(message);
  }

  public PersistenceException(Throwable cause)
  {
    super(cause);
  }

  public PersistenceException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
