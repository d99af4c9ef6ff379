package blackboard.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Hands out connections of one database: a new connection for each getConnection, closed again by
 * releaseConnection. While a transaction runs on the current thread (see
 * TransactionInterfaceFactory), getConnection returns the transaction's connection instead and
 * releaseConnection leaves it open.
 */
public class ConnectionManager
{
  private final BbDatabase _bbDatabase;
  private final ThreadLocal<Connection> _transactionConnection = new ThreadLocal<Connection>();

  ConnectionManager(BbDatabase bbDatabase)
  {
    _bbDatabase = bbDatabase;
  }

  public Connection getConnection() throws ConnectionNotAvailableException
  {
    Connection con = _transactionConnection.get();
    if (con != null)
    {
      return con;
    }
    try
    {
      return _bbDatabase.openConnection();
    }
    catch (SQLException e)
    {
      throw new ConnectionNotAvailableException(e);
    }
  }

  /**
   * Closes con, unless it is null or the connection of the current thread's transaction.
   */
  public void releaseConnection(Connection con)
  {
    if (con == null || con == _transactionConnection.get())
    {
      return;
    }
    try
    {
      con.close();
    }
    catch (SQLException e)
    {
      // nothing more can be done with a connection that fails to close
    }
  }

  /**
   * @return the connection of the transaction running on this thread, or null
   */
  Connection getTransactionConnection()
  {
    return _transactionConnection.get();
  }

  /**
   * Binds con to this thread as its transaction's connection; null ends the binding.
   */
  void setTransactionConnection(Connection con)
  {
    if (con == null)
    {
      _transactionConnection.remove();
    }
    else
    {
      _transactionConnection.set(con);
    }
  }
}
