package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Selects the objects of a map whose properties equal the given values, in primary key order.
 */
public class SimpleSelectQuery extends UnmarshallSelectQuery
{
  private final DbObjectMap _map;
  private final WhereClause _where;

  public SimpleSelectQuery(DbObjectMap map)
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
  protected DbUnmarshaller createUnmarshaller()
  {
    return new DbBbObjectMapUnmarshaller(_map, null);
  }

  @Override
  protected Statement prepareStatement(Connection con)
      throws SQLException, PersistenceException
  {
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT ").append(_map.getSelectColumnListSql(null));
    sql.append(" FROM ").append(_map.getTableName());
    sql.append(_where.toSql());
    DbMapping pk = _map.getPrimaryKeyMapping();
    if (pk != null)
    {
      sql.append(" ORDER BY ").append(pk.getColumnName());
    }
    PreparedStatement stmt = con.prepareStatement(sql.toString());
    _where.marshall(getContainer(), stmt);
    return stmt;
  }
}
