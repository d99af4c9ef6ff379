package blackboard.persist.dao.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.PersistQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Base of the data access objects of one class, stored through the map the subclass gives, on the
 * default persistence manager.
 */
public abstract class SimpleDAO<T>
{
  private final Class<T> _dataClass;

  protected SimpleDAO(Class<T> dataClass)
  {
    _dataClass = dataClass;
  }

  public Class<T> getDataClass()
  {
    return _dataClass;
  }

  /**
   * @return the map the objects are stored through
   */
  public abstract DbObjectMap getMap();

  /**
   * Inserts object when its id is unset, setting its id to the generated key, or else updates its
   * row.
   */
  public void persist(T object)
      throws PersistenceException
  {
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new PersistQuery(getMap(), object));
  }
}
