package blackboard.persist;

import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Hands out the persister registered for one type by the default persistence manager.
 */
public class DbPersisterFactory<T>
{
  private final Class<T> _class;
  private final String _type;

  private DbPersisterFactory(Class<T> c, String type)
  {
    _class = c;
    _type = type;
  }

  /**
   * @param c the interface the persister implements
   * @param type the name the persister is registered under
   */
  public static <T> DbPersisterFactory<T> newInstance(Class<T> c, String type)
  {
    return new DbPersisterFactory<T>(c, type);
  }

  public T getInstance() throws PersistenceException
  {
    Persister persister = PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister(_type);
    if (!_class.isInstance(persister))
    {
      throw new PersistenceException("The persister registered for " + _type + " is not a " + _class.getName());
    }
    return _class.cast(persister);
  }
}
