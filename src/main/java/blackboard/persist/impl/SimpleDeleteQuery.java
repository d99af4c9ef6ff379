package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Deletes the rows of a map's table whose properties equal the given values. Without a condition
 * it deletes every row.
 */
public class SimpleDeleteQuery extends AbstractQuery
{
  private final DbObjectMap _map;
  private final WhereClause _where;

  public SimpleDeleteQuery(DbObjectMap map)
  {
    _map = map;
    _where = new WhereClause(map);
  }

  /**
   * Adds the condition that property name equals value.
   *
   * @throws IllegalArgumentException when the map has no mapping of that name
   */
  public void addWhere(String name, Object value)
  {
    _where.add(name, value);
  }

  @Override
  public void executeQuery(Connection con)
      throws SQLException, PersistenceException
  {
    PreparedStatement stmt = setStatement(con.prepareStatement("DELETE FROM " + _map.getTableName() + _where.toSql()));
    _where.marshall(getContainer(), stmt);
    stmt.executeUpdate();
  }
}
