package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs one SQL select on a connection of its own, taken from the default database when the
 * statement is first needed and released by close. Errors come out as PersistenceException.
 */
public class JdbcQueryHelper
{
  private final String _sql;
  private ConnectionManager _connectionManager;
  private Connection _con;
  private PreparedStatement _stmt;
  private ResultSet _rst;

  public JdbcQueryHelper(String sql)
  {
    _sql = sql;
  }

  /**
   * Binds id to the placeholder at position; a null or unset id binds NULL.
   */
  public void setId(int position, Id id)
      throws PersistenceException
  {
    try
    {
      Bb5Util.setId(getStatement(), position, id);
    }
    catch (SQLException e)
    {
      throw new PersistenceException(e);
    }
  }

  public void executeQuery()
      throws PersistenceException
  {
    try
    {
      _rst = getStatement().executeQuery();
    }
    catch (SQLException e)
    {
      throw new PersistenceException(e);
    }
  }

  /**
   * Moves to the next row of the result.
   *
   * @return false when there is no further row
   */
  public boolean next()
      throws PersistenceException
  {
    try
    {
      return getResultSet().next();
    }
    catch (SQLException e)
    {
      throw new PersistenceException(e);
    }
  }

  /**
   * @return the int in column of the current row
   */
  public int getInt(int column)
      throws PersistenceException
  {
    try
    {
      return getResultSet().getInt(column);
    }
    catch (SQLException e)
    {
      throw new PersistenceException(e);
    }
  }

  /**
   * Closes the result and the statement, and releases the connection.
   */
  public void close()
  {
    try
    {
      AbstractQuery.close(_rst, _stmt);
    }
    finally
    {
      _rst = null;
      _stmt = null;
      if (_con != null)
      {
        _connectionManager.releaseConnection(_con);
        _con = null;
      }
    }
  }

  private PreparedStatement getStatement()
      throws SQLException, PersistenceException
  {
    if (_stmt == null)
    {
      try
      {
        _connectionManager = BbDatabase.getDefaultInstance().getConnectionManager();
        _con = _connectionManager.getConnection();
      }
      catch (ConnectionNotAvailableException e)
      {
        throw new PersistenceException(e);
      }
      _stmt = _con.prepareStatement(_sql);
    }
    return _stmt;
  }

  private ResultSet getResultSet()
      throws PersistenceException
  {
    if (_rst == null)
    {
      throw new PersistenceException("The query has not been executed");
    }
    return _rst;
  }
}
