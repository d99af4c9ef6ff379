package blackboard.persist.impl.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a class of data objects to one table: a mapping per property, found by property name, one
 * of which may be the primary key. Subclasses say where the values of an object live.
 */
public abstract class DbObjectMap
{
  private final Class<?> _targetClass;
  private final String _tableName;
  /**
   * Kept in the order added, which is the order of the select column list.
   */
  private final Map<String, DbMapping> _mappings = new LinkedHashMap<String, DbMapping>();
  private DbMapping _primaryKeyMapping = null;

  public DbObjectMap(Class<?> targetClass, String tableName)
  {
    _targetClass = targetClass;
    _tableName = tableName;
  }

  /**
   * Adds mapping under its name, replacing any mapping of that name. A primary key mapping becomes
   * the map's primary key.
   */
  public void addMapping(DbMapping mapping)
  {
    _mappings.put(mapping.getName(), mapping);
    if (mapping.isPrimaryKey())
    {
      _primaryKeyMapping = mapping;
    }
  }

  /**
   * @return the mapping of the property name, or null when there is none
   */
  public DbMapping getMapping(String name)
  {
    return _mappings.get(name);
  }

  /**
   * @return the mappings in the order added (read only)
   */
  public List<DbMapping> getMappingList()
  {
    return Collections.unmodifiableList(new ArrayList<DbMapping>(_mappings.values()));
  }

  /**
   * @return the primary key mapping, or null when there is none
   */
  public DbMapping getPrimaryKeyMapping()
  {
    return _primaryKeyMapping;
  }

  public String getTableName()
  {
    return _tableName;
  }

  public Class<?> getTargetClass()
  {
    return _targetClass;
  }

  /**
   * @return every mapped column as <code>alias.col AS alias_col</code>, or the plain column names
   *         when alias is null
   * @see MappingUtils#getSelectColumnListSql(List, String, String)
   */
  public String getSelectColumnListSql(String alias)
  {
    return MappingUtils.getSelectColumnListSql(getMappingList(), alias, null);
  }

  /**
   * @return a new target object, made by its public no-argument constructor
   */
  public Object newInstance()
  {
    try
    {
      return _targetClass.getConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("Cannot create an instance of " + _targetClass.getName(), e);
    }
  }

  /**
   * @return the value of the property name of target
   */
  public abstract Object getValue(Object target, String name);

  /**
   * Sets the property name of target to value.
   */
  public abstract void setValue(Object target, String name, Object value);
}
