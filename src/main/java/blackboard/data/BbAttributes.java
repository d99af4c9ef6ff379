package blackboard.data;

import blackboard.base.BbEnum;
import blackboard.persist.Id;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The values of a BbObject, kept in one map by attribute name. Each typed getter casts the value
 * stored under the name; a missing name reads as null.
 */
public class BbAttributes
{
  private final Map<String, Object> _values = new HashMap<String, Object>();

  public BbAttributes()
  {
  }

  public String getString(String key)
  {
    return (String) _values.get(key);
  }

  public void setString(String key, String value)
  {
    _values.put(key, value);
  }

  /**
   * @return the string under key, or "" when it is null
   */
  public String getSafeString(String key)
  {
    String value = getString(key);
    return value == null ? "" : value;
  }

  public Calendar getCalendar(String key)
  {
    return (Calendar) _values.get(key);
  }

  public void setCalendar(String key, Calendar value)
  {
    _values.put(key, value);
  }

  public BbEnum getBbEnum(String key)
  {
    return (BbEnum) _values.get(key);
  }

  public void setBbEnum(String key, BbEnum value)
  {
    _values.put(key, value);
  }

  public Id getId(String key)
  {
    return (Id) _values.get(key);
  }

  public void setId(String key, Id value)
  {
    _values.put(key, value);
  }

  public Integer getInteger(String key)
  {
    return (Integer) _values.get(key);
  }

  public void setInteger(String key, Integer value)
  {
    _values.put(key, value);
  }

  public Boolean getBoolean(String key)
  {
    return (Boolean) _values.get(key);
  }

  public void setBoolean(String key, Boolean value)
  {
    _values.put(key, value);
  }

  public Float getFloat(String key)
  {
    return (Float) _values.get(key);
  }

  public void setFloat(String key, Float value)
  {
    _values.put(key, value);
  }

  public Object getObject(String key)
  {
    return _values.get(key);
  }

  public void setObject(String key, Object value)
  {
    _values.put(key, value);
  }

  public BbObject getBbObject(String key)
  {
    return (BbObject) _values.get(key);
  }

  /**
   * Declares key as holding a BbObject, with no value yet.
   */
  public void setBbObject(String key)
  {
    _values.put(key, null);
  }

  public void setBbObject(String key, BbObject value)
  {
    _values.put(key, value);
  }

  /**
   * @return true when key has been set, even to null
   */
  public boolean containsKey(String key)
  {
    return _values.containsKey(key);
  }
}
