package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls the delete procedure of a map's table, named <code>table_rm</code>, with the values of the
 * parameters added, each marshalled by the mapping of its name.
 */
public class DeleteProcedureQuery extends StoredProcedureQuery
{
  private final DbObjectMap _map;
  private final List<DbMapping> _mappings = new ArrayList<DbMapping>();
  private final List<Object> _values = new ArrayList<Object>();

  public DeleteProcedureQuery(DbObjectMap map)
  {
    super(map.getTableName() + "_rm");
    _map = map;
  }

  /**
   * Adds the next input parameter: the property name, such as "id", with its value.
   *
   * @throws IllegalArgumentException when the map has no mapping of that name
   */
  public void addParameter(String name, Object value)
  {
    DbMapping mapping = _map.getMapping(name);
    if (mapping == null)
    {
      throw new IllegalArgumentException("No mapping " + name + " in the map of " + _map.getTableName());
    }
    addInputParameter(name);
    _mappings.add(mapping);
    _values.add(value);
  }

  @Override
  protected void marshallParams(CallableStatement stmt)
      throws SQLException, PersistenceException
  {
    for (int i = 0; i < _mappings.size(); i++)
    {
      DbMapping mapping = _mappings.get(i);
      mapping.marshall(getContainer(), stmt, getColumnPosition(mapping.getName()), _values.get(i));
    }
  }
}
