package blackboard.persist.impl;

import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls a stored procedure. Parameters are named; the input parameters take positions 1 to n in
 * the order added, the output parameters follow them. On SQL Server the procedure hands its
 * results back as a result set, so the call has placeholders for the inputs only; elsewhere the
 * outputs are OUT parameters of the call.
 */
public abstract class StoredProcedureQuery extends AbstractQuery
{
  private final String _procedureName;
  private final List<String> _inputParameters = new ArrayList<String>();
  private final List<String> _outputParameters = new ArrayList<String>();

  public StoredProcedureQuery(String procedureName)
  {
    _procedureName = procedureName;
  }

  protected void addInputParameter(String name)
  {
    _inputParameters.add(name);
  }

  protected void addOutputParameter(String name)
  {
    _outputParameters.add(name);
  }

  /**
   * @return the position of the parameter name in the call
   * @throws IllegalArgumentException when there is no parameter of that name
   */
  protected int getColumnPosition(String name)
  {
    int index = _inputParameters.indexOf(name);
    if (index >= 0)
    {
      return index + 1;
    }
    index = _outputParameters.indexOf(name);
    if (index >= 0)
    {
      return _inputParameters.size() + index + 1;
    }
    throw new IllegalArgumentException("No parameter " + name + " in procedure " + _procedureName);
  }

  /**
   * @return true when results come back as a result set rather than as OUT parameters, that is on
   *         SQL Server
   */
  protected boolean getUseResultSet()
  {
    return getBbDatabase().isSqlServer();
  }

  /**
   * Calls the procedure, then hands its results to processResults.
   */
  @Override
  public void executeQuery(Connection con)
      throws SQLException, PersistenceException
  {
    int count = _inputParameters.size();
    if (!getUseResultSet())
    {
      count += _outputParameters.size();
    }
    StringBuilder sql = new StringBuilder("{call ").append(_procedureName).append('(');
    for (int i = 0; i < count; i++)
    {
      sql.append(i == 0 ? "?" : ",?");
    }
    sql.append(")}");

    CallableStatement stmt = setStatement(con.prepareCall(sql.toString()));
    marshallParams(stmt);
    boolean isResultSet = stmt.execute();
    if (!getUseResultSet())
    {
      processResults(stmt);
      return;
    }
    // Skip update counts up to the first result set, if there is one.
    while (!isResultSet && stmt.getUpdateCount() != -1)
    {
      isResultSet = stmt.getMoreResults();
    }
    if (isResultSet)
    {
      ResultSet rst = setResultSet(stmt.getResultSet());
      if (rst.next())
      {
        processResults(rst);
      }
    }
  }

  /**
   * Binds the input parameters, and registers the output parameters when !getUseResultSet().
   */
  protected abstract void marshallParams(CallableStatement stmt) throws SQLException, PersistenceException;

  /**
   * Reads the OUT parameters after the call, when !getUseResultSet(). Does nothing here.
   */
  protected void processResults(CallableStatement stmt)
      throws SQLException, PersistenceException
  {
  }

  /**
   * Reads the results of the call, when getUseResultSet(); rst stands on the first row of the
   * procedure's result set. Not called when the procedure returns no row. Does nothing here.
   */
  protected void processResults(ResultSet rst)
      throws SQLException, PersistenceException
  {
  }
}
