package blackboard.persist.impl.external;

import blackboard.db.BbDatabase;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An insert, update or delete whose SQL is kept outside the code (see ExternalQueryFactory). Its
 * named parameters are bound as plain values (an Id through Bb5Util.setId). Run it through a
 * persistence manager's runDbQuery.
 */
public class ExternalModificationQuery implements Query
{
  private final ExternalSql _sql;
  private final Map<String, Object> _values = new HashMap<String, Object>();
  private BbDatabase _bbDatabase;
  private Container _container;
  private PreparedStatement _stmt;

  ExternalModificationQuery(ExternalSql sql)
  {
    _sql = sql;
  }

  /**
   * Sets the value of the parameter name.
   */
  public void setValue(String name, Object value)
  {
    _values.put(name, value);
  }

  @Override
  public void init(BbDatabase bbDatabase, Container container)
  {
    _bbDatabase = bbDatabase;
    _container = container;
  }

  @Override
  public void executeQuery(Connection con)
      throws SQLException, PersistenceException
  {
    _stmt = _sql.prepare(con, _bbDatabase, _container, Collections.<DbObjectMap>emptyList(), _values);
    _stmt.executeUpdate();
  }

  @Override
  public void close()
  {
    if (_stmt != null)
    {
      try
      {
        _stmt.close();
      }
      catch (SQLException e)
      {
        // nothing left to do with it
      }
      _stmt = null;
    }
  }
}
