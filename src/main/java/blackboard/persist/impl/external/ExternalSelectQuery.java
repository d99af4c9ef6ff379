package blackboard.persist.impl.external;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A select whose SQL is kept outside the code (see ExternalQueryFactory). Its named parameters are
 * bound through the mappings of its maps; each row becomes an object of the first map, read by
 * plain column names, unless a ResultHandler is set.
 */
public class ExternalSelectQuery extends UnmarshallSelectQuery
{
  private final ExternalSql _sql;
  private final List<DbObjectMap> _maps = new ArrayList<DbObjectMap>();
  private final Map<String, Object> _values = new HashMap<String, Object>();
  private ResultHandler _resultHandler = null;

  ExternalSelectQuery(ExternalSql sql)
  {
    _sql = sql;
  }

  /**
   * Adds a map whose mappings bind parameters; the first map added also makes the results.
   */
  public void addMap(DbObjectMap map)
  {
    _maps.add(map);
  }

  /**
   * Sets the value of the parameter name.
   */
  public void setValue(String name, Object value)
  {
    _values.put(name, value);
  }

  /**
   * Lets handler make the results out of the whole result set.
   */
  public void setResultHandler(ResultHandler handler)
  {
    _resultHandler = handler;
  }

  /**
   * Runs the query on the default persistence manager; getResults then holds what it read.
   */
  public void run()
      throws PersistenceException
  {
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(this);
  }

  @Override
  protected Statement prepareStatement(Connection con)
      throws SQLException, PersistenceException
  {
    return _sql.prepare(con, getBbDatabase(), getContainer(), _maps, _values);
  }

  @Override
  protected void processResults(ResultSet rst)
      throws SQLException, PersistenceException
  {
    if (_resultHandler == null)
    {
      super.processResults(rst);
      return;
    }
    List<Object> results = _resultHandler.processResults(this, rst);
    if (results != null)
    {
      for (Object result : results)
      {
        addResult(result);
      }
    }
  }

  @Override
  protected DbUnmarshaller createUnmarshaller()
      throws PersistenceException
  {
    if (_maps.isEmpty())
    {
      throw new PersistenceException("Query " + _sql.getName() + " has neither a map nor a result handler");
    }
    return new DbBbObjectMapUnmarshaller(_maps.get(0), null);
  }
}
