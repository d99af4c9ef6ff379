package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.Container;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base of the queries: keeps the database and container given to init, and the statement and
 * result set that close releases.
 */
public abstract class AbstractQuery implements Query
{
  private BbDatabase _bbDatabase;
  private Container _container;
  private Statement _stmt;
  private ResultSet _rst;

  @Override
  public void init(BbDatabase bbDatabase, Container container)
  {
    _bbDatabase = bbDatabase;
    _container = container;
  }

  /**
   * Closes the result set and the statement kept, if any.
   */
  @Override
  public void close()
  {
    close(_rst, _stmt);
    _rst = null;
    _stmt = null;
  }

  /**
   * Keeps stmt for close.
   *
   * @return stmt
   */
  protected <S extends Statement> S setStatement(S stmt)
  {
    _stmt = stmt;
    return stmt;
  }

  /**
   * Keeps rst for close.
   *
   * @return rst
   */
  protected ResultSet setResultSet(ResultSet rst)
  {
    _rst = rst;
    return rst;
  }

  protected Container getContainer()
  {
    return _container;
  }

  protected BbDatabase getBbDatabase()
  {
    return _bbDatabase;
  }

  /**
   * Closes rst, then stmt; either may be null. An SQLException on closing is ignored.
   */
  static void close(ResultSet rst, Statement stmt)
  {
    if (rst != null)
    {
      try
      {
        rst.close();
      }
      catch (SQLException e)
      {
        // nothing left to do with it
      }
    }
    if (stmt != null)
    {
      try
      {
        stmt.close();
      }
      catch (SQLException e)
      {
        // nothing left to do with it
      }
    }
  }
}
