package blackboard.base;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the typesafe enumerations. Each constant is an instance of a subclass, known by its
 * field name; the constructor registers it under its concrete class in declaration order.
 */
public abstract class BbEnum implements Serializable
{
  private static final long serialVersionUID = 4735282372945370547L;

  /**
   * The instances of each enumeration class, in the order they were constructed.
   */
  private static final Map<Class<?>, List<BbEnum>> VALUES = new HashMap<Class<?>, List<BbEnum>>();

  /**
   * The default instance of each enumeration class, as given to defineDefault.
   */
  private static final Map<Class<?>, BbEnum> DEFAULTS = new HashMap<Class<?>, BbEnum>();

  private final String _fieldName;

  /**
   * Registers this instance under its concrete class.
   *
   * @param fieldName the name that toFieldName returns and fromFieldName looks up
   */
  protected BbEnum(String fieldName)
  {
    _fieldName = fieldName;
    synchronized (VALUES)
    {
      List<BbEnum> values = VALUES.get(getClass());
      if (values == null)
      {
        values = new ArrayList<BbEnum>();
        VALUES.put(getClass(), values);
      }
      values.add(this);
    }
  }

  /**
   * @return the field name of this instance
   */
  public String toFieldName()
  {
    return _fieldName;
  }

  /**
   * @return the field name of this instance
   */
  @Override
  public String toString()
  {
    return _fieldName;
  }

  /**
   * Returns every instance of the given enumeration class, in declaration order. The array's
   * runtime type is c[], so callers may cast it to their own array type.
   */
  public static BbEnum[] getValues(Class<? extends BbEnum> c)
  {
    List<BbEnum> values = valuesOf(c);
    BbEnum[] result = (BbEnum[]) Array.newInstance(c, values.size());
    return values.toArray(result);
  }

  /**
   * Returns the instance of the given enumeration class whose field name is name.
   *
   * @throws IllegalArgumentException when name is null or names no instance of c
   */
  public static BbEnum fromFieldName(String name, Class<? extends BbEnum> c) throws IllegalArgumentException
  {
    if (name != null)
    {
      for (BbEnum value : valuesOf(c))
      {
        if (name.equals(value._fieldName))
        {
          return value;
        }
      }
    }
    throw new IllegalArgumentException("No " + c.getName() + " has the field name " + name);
  }

  /**
   * Records value as the default of its class.
   *
   * @return value itself
   */
  protected static BbEnum defineDefault(BbEnum value)
  {
    synchronized (VALUES)
    {
      DEFAULTS.put(value.getClass(), value);
    }
    return value;
  }

  /**
   * @return the default of the given enumeration class, or null when it defines none
   */
  public static BbEnum getDefault(Class<? extends BbEnum> c)
  {
    initialize(c);
    synchronized (VALUES)
    {
      return DEFAULTS.get(c);
    }
  }

  /**
   * A deserialised instance stands for the registered instance of the same field name.
   */
  protected Object readResolve() throws ObjectStreamException
  {
    return fromFieldName(_fieldName, getClass());
  }

  /**
   * Copies the registered instances of c, after making sure its constants are constructed.
   */
  private static List<BbEnum> valuesOf(Class<? extends BbEnum> c)
  {
    initialize(c);
    synchronized (VALUES)
    {
      List<BbEnum> values = VALUES.get(c);
      return values == null ? new ArrayList<BbEnum>() : new ArrayList<BbEnum>(values);
    }
  }

  /**
   * A class literal does not run the static initialiser that constructs the constants; this does.
   */
  private static void initialize(Class<?> c)
  {
    try
    {
      Class.forName(c.getName(), true, c.getClassLoader());
    }
    catch (ClassNotFoundException e)
    {
      throw new IllegalArgumentException(e);
    }
  }
}
