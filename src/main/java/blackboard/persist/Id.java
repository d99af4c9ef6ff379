package blackboard.persist;

/**
 * The key of a stored object together with its data type. UNSET_ID stands for an object that has
 * no key yet.
 */
public final class Id
{
  private static final int UNSET_KEY = -1;

  /**
   * The Id of an object that has not been stored.
   */
  public static final Id UNSET_ID = new Id(null, UNSET_KEY);

  private final DataType _dataType;
  private final int _key;

  private Id(DataType dataType, int key)
  {
    _dataType = dataType;
    _key = key;
  }

  /**
   * @param type the data type of the object
   * @param key the primary key of its row
   * @return the Id of that row
   */
  public static Id generateId(DataType type, int key)
  {
    return new Id(type, key);
  }

  public int getKey()
  {
    return _key;
  }

  public DataType getDataType()
  {
    return _dataType;
  }

  /**
   * @return false for UNSET_ID and any Id with its key
   */
  public boolean isSet()
  {
    return _key != UNSET_KEY;
  }

  /**
   * @return the key in decimal; "-1" for UNSET_ID
   */
  public String toExternalString()
  {
    return Integer.toString(_key);
  }

  /**
   * Two unset Ids are equal whatever their types; set Ids are equal when key and type are.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof Id))
    {
      return false;
    }
    Id other = (Id) o;
    if (!isSet() || !other.isSet())
    {
      return !isSet() && !other.isSet();
    }
    return _key == other._key
        && (_dataType == null ? other._dataType == null : _dataType.equals(other._dataType));
  }

  @Override
  public int hashCode()
  {
    if (!isSet())
    {
      return UNSET_KEY;
    }
    return 31 * _key + (_dataType == null ? 0 : _dataType.hashCode());
  }

  @Override
  public String toString()
  {
    return toExternalString();
  }
}
