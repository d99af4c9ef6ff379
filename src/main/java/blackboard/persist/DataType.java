package blackboard.persist;

/**
 * The type of a stored object, named by its data class.
 */
public class DataType
{
  private final Class<?> _dataClass;

  public DataType(Class<?> c)
  {
    _dataClass = c;
  }

  public Class<?> getDataClass()
  {
    return _dataClass;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof DataType && _dataClass == ((DataType) o)._dataClass;
  }

  @Override
  public int hashCode()
  {
    return _dataClass == null ? 0 : _dataClass.hashCode();
  }
}
