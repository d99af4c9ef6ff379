package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A select run through BbPersistenceManager.runDbQuery. The subclass prepares the statement and
 * handles each row, usually by adding a result; the results stay available after close.
 */
public abstract class SelectQuery extends AbstractQuery
{
  private List<Object> _results = new ArrayList<Object>();

  public SelectQuery()
  {
  }

  @Override
  public void init(BbDatabase bbDatabase, Container container)
  {
    super.init(bbDatabase, container);
    _results = new ArrayList<Object>();
  }

  /**
   * Prepares the statement, runs it and hands its result set to processResults.
   */
  @Override
  public void executeQuery(Connection con)
      throws SQLException, PersistenceException
  {
    Statement stmt = setStatement(prepareStatement(con));
    if (!(stmt instanceof PreparedStatement))
    {
      throw new PersistenceException("A select query must prepare a PreparedStatement");
    }
    processResults(setResultSet(((PreparedStatement) stmt).executeQuery()));
  }

  /**
   * @return the statement to run, with its parameters bound
   */
  protected abstract Statement prepareStatement(Connection con) throws SQLException, PersistenceException;

  /**
   * Handles the current row of rst.
   */
  protected abstract void processRow(ResultSet rst) throws SQLException, PersistenceException;

  /**
   * Calls processRow for every row.
   */
  protected void processResults(ResultSet rst)
      throws SQLException, PersistenceException
  {
    while (rst.next())
    {
      processRow(rst);
    }
  }

  protected void addResult(Object result)
  {
    _results.add(result);
  }

  /**
   * @return the results in row order
   */
  @SuppressWarnings("rawtypes")
  public List getResults()
  {
    return _results;
  }

  /**
   * @return the first result, or null when there is none
   */
  public Object getResult()
  {
    return _results.isEmpty() ? null : _results.get(0);
  }
}
