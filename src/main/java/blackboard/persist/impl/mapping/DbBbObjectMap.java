package blackboard.persist.impl.mapping;

import blackboard.data.BbObject;

/**
 * Object map for BbObjects: each value lives in the object's BbAttributes under the property name.
 */
public class DbBbObjectMap extends DbObjectMap
{
  public DbBbObjectMap(Class<?> targetClass, String tableName)
  {
    super(targetClass, tableName);
  }

  @Override
  public Object getValue(Object target, String name)
  {
    return ((BbObject) target).getBbAttributes().getObject(name);
  }

  @Override
  public void setValue(Object target, String name, Object value)
  {
    ((BbObject) target).getBbAttributes().setObject(name, value);
  }
}
