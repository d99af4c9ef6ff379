package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Unmarshalls a row into a new object of a map, reading each mapped column under the label the
 * map's select column list gives it for the alias (the plain column name when the alias is null).
 * Nested maps read another object out of the same row and set it on the parent under a name.
 */
public class DbBbObjectMapUnmarshaller implements DbUnmarshaller
{
  private final DbObjectMap _map;
  private final String _alias;
  private final List<String> _nestedNames = new ArrayList<String>();
  private final List<DbBbObjectMapUnmarshaller> _nested = new ArrayList<DbBbObjectMapUnmarshaller>();
  private List<DbMapping> _mappings;
  private Container _container;
  private ResultSet _rst;

  public DbBbObjectMapUnmarshaller(DbObjectMap map, String alias)
  {
    _map = map;
    _alias = alias;
  }

  /**
   * Reads an object of map, selected under alias, into the property name of each parent object.
   */
  public void addNestedMapping(String name, DbObjectMap map, String alias)
  {
    _nestedNames.add(name);
    _nested.add(new DbBbObjectMapUnmarshaller(map, alias));
  }

  @Override
  public void init(Container container, ResultSet rst)
      throws SQLException, PersistenceException
  {
    _mappings = _map.getMappingList();
    _container = container;
    _rst = rst;
    for (DbBbObjectMapUnmarshaller nested : _nested)
    {
      nested.init(container, rst);
    }
  }

  @Override
  public Object unmarshall()
      throws SQLException, PersistenceException
  {
    Object target = _map.newInstance();
    for (DbMapping mapping : _mappings)
    {
      String label = MappingUtils.getColumnLabel(_alias, mapping.getColumnName());
      _map.setValue(target, mapping.getName(), mapping.unmarshall(_container, _rst, label));
    }
    for (int i = 0; i < _nested.size(); i++)
    {
      _map.setValue(target, _nestedNames.get(i), _nested.get(i).unmarshall());
    }
    return target;
  }
}
