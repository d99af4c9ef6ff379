package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Equality conditions on the columns of a map, joined by AND, each value marshalled by the mapping
 * of its name.
 */
class WhereClause
{
  private final DbObjectMap _map;
  private final List<DbMapping> _mappings = new ArrayList<DbMapping>();
  private final List<Object> _values = new ArrayList<Object>();

  WhereClause(DbObjectMap map)
  {
    _map = map;
  }

  /**
   * @throws IllegalArgumentException when the map has no mapping of that name
   */
  void add(String name, Object value)
  {
    DbMapping mapping = _map.getMapping(name);
    if (mapping == null)
    {
      throw new IllegalArgumentException("No mapping " + name + " in the map of " + _map.getTableName());
    }
    _mappings.add(mapping);
    _values.add(value);
  }

  /**
   * @return " WHERE col = ? AND ...", or "" when there is no condition
   */
  String toSql()
  {
    StringBuilder sql = new StringBuilder();
    for (DbMapping mapping : _mappings)
    {
      sql.append(sql.length() == 0 ? " WHERE " : " AND ");
      sql.append(mapping.getColumnName()).append(" = ?");
    }
    return sql.toString();
  }

  /**
   * Binds the values from position 1 on.
   */
  void marshall(Container container, PreparedStatement stmt)
      throws SQLException, PersistenceException
  {
    for (int i = 0; i < _mappings.size(); i++)
    {
      _mappings.get(i).marshall(container, stmt, i + 1, _values.get(i));
    }
  }
}
