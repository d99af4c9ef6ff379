package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Deletes the rows of a map's table whose properties equal the given values. Without a condition
 * it deletes every row.
 */
public class SimpleDeleteQuery implements Query
{
  private final DbObjectMap _map;
  private final WhereClause _where;
  private Container _container;
  private PreparedStatement _stmt;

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
  public void init(BbDatabase bbDatabase, Container container)
  {
    _container = container;
  }

  @Override
  public void executeQuery(Connection con)
      throws SQLException, PersistenceException
  {
    _stmt = con.prepareStatement("DELETE FROM " + _map.getTableName() + _where.toSql());
    _where.marshall(_container, _stmt);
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
