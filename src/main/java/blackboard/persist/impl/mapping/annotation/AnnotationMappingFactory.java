package blackboard.persist.impl.mapping.annotation;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds object maps from annotations: the table from @Table, a mapping for each @Column field
 * under its def name, and, for an AbstractIdentifiable, its id as primary key "id" on column pk1.
 * Maps are built once per class.
 */
public class AnnotationMappingFactory
{
  /**
   * Name and column of the primary key of an AbstractIdentifiable.
   */
  public static final String ID_NAME = "id";
  public static final String ID_COLUMN = "pk1";

  private static final Map<Class<?>, DbObjectMap> MAPS = new ConcurrentHashMap<Class<?>, DbObjectMap>();

  private AnnotationMappingFactory()
  {
  }

  /**
   * @return the map of c, which must carry @Table
   * @throws IllegalArgumentException when c has no @Table or a @Column field of a type that cannot
   *           be mapped
   */
  public static DbObjectMap getMap(Class<?> c)
  {
    DbObjectMap map = MAPS.get(c);
    if (map == null)
    {
      map = buildMap(c);
      MAPS.put(c, map);
    }
    return map;
  }

  private static DbObjectMap buildMap(Class<?> c)
  {
    Table table = c.getAnnotation(Table.class);
    if (table == null)
    {
      throw new IllegalArgumentException(c.getName() + " has no @Table annotation");
    }
    AnnotationObjectMap map = new AnnotationObjectMap(c, table.value());
    if (AbstractIdentifiable.class.isAssignableFrom(c))
    {
      map.addMapping(new DbIdMapping(ID_NAME, new DataType(c), ID_COLUMN, DbMapping.Use.OUTPUT,
                                     DbMapping.Use.NONE, true));
    }
    for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass())
    {
      for (Field field : k.getDeclaredFields())
      {
        Column column = field.getAnnotation(Column.class);
        if (column != null)
        {
          String name = column.def().length() > 0 ? column.def() : column.value();
          field.setAccessible(true);
          map.addField(name, field);
          map.addMapping(createMapping(c, field, name, column.value()));
        }
      }
    }
    return map;
  }

  /**
   * Picks the mapping for the field's type. An Id refers to the class named by @RefersTo, or else
   * to the mapped class itself.
   */
  private static DbMapping createMapping(Class<?> c, Field field, String name, String columnName)
  {
    Class<?> type = field.getType();
    DbMapping.Use in = DbMapping.Use.INPUT;
    if (type == Id.class)
    {
      RefersTo refersTo = field.getAnnotation(RefersTo.class);
      DataType dataType = new DataType(refersTo != null ? refersTo.value() : c);
      return new DbIdMapping(name, dataType, columnName, in, in, false);
    }
    if (type == String.class)
    {
      return new DbStringMapping(name, columnName, in, in, false);
    }
    if (type == Integer.class || type == int.class)
    {
      return new DbIntegerMapping(name, columnName, in, in, false);
    }
    if (type == Float.class || type == float.class)
    {
      return new DbFloatMapping(name, columnName, in, in, false);
    }
    if (type == Boolean.class || type == boolean.class)
    {
      return new DbBooleanMapping(name, columnName, in, in, false);
    }
    if (Calendar.class.isAssignableFrom(type))
    {
      return new DbCalendarMapping(name, columnName, in, in, false);
    }
    throw new IllegalArgumentException("Cannot map field " + field.getName() + " of type " + type.getName());
  }

  /**
   * Reaches the values of an object through its annotated fields, and its id through getId/setId.
   */
  private static class AnnotationObjectMap extends DbObjectMap
  {
    private final Map<String, Field> _fields = new HashMap<String, Field>();

    AnnotationObjectMap(Class<?> targetClass, String tableName)
    {
      super(targetClass, tableName);
    }

    void addField(String name, Field field)
    {
      _fields.put(name, field);
    }

    @Override
    public Object getValue(Object target, String name)
    {
      if (ID_NAME.equals(name) && target instanceof AbstractIdentifiable)
      {
        return ((AbstractIdentifiable) target).getId();
      }
      try
      {
        return getField(name).get(target);
      }
      catch (IllegalAccessException e)
      {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public void setValue(Object target, String name, Object value)
    {
      if (ID_NAME.equals(name) && target instanceof AbstractIdentifiable)
      {
        ((AbstractIdentifiable) target).setId((Id) value);
        return;
      }
      try
      {
        Field field = getField(name);
        // A primitive field keeps its value when NULL is read.
        if (value != null || !field.getType().isPrimitive())
        {
          field.set(target, value);
        }
      }
      catch (IllegalAccessException e)
      {
        throw new IllegalStateException(e);
      }
    }

    private Field getField(String name)
    {
      Field field = _fields.get(name);
      if (field == null)
      {
        throw new IllegalArgumentException("No field mapped as " + name + " in " + getTargetClass().getName());
      }
      return field;
    }
  }
}
