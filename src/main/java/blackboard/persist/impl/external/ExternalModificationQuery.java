package blackboard.persist.impl.external;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.AbstractQuery;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An insert, update or delete whose SQL is kept outside the code (see ExternalQueryFactory). Its
 * named parameters are bound as plain values (an Id through Bb5Util.setId). Run it through a
 * persistence manager's runDbQuery.
 */
public class ExternalModificationQuery extends AbstractQuery
{
  private final ExternalSql _sql;
  private final Map<String, Object> _values = new HashMap<String, Object>();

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
  public void executeQuery(Connection con)
      throws SQLException, PersistenceException
  {
    setStatement(_sql.prepare(con, getBbDatabase(), getContainer(), Collections.<DbObjectMap>emptyList(), _values))
        .executeUpdate();
  }
}
