package blackboard.persist;

import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Hands out the loader registered for one type by the default persistence manager.
 */
public class DbLoaderFactory<T>
{
  private final Class<T> _class;
  private final String _type;

  private DbLoaderFactory(Class<T> c, String type)
  {
    _class = c;
    _type = type;
  }

  /**
   * @param c the interface the loader implements
   * @param type the name the loader is registered under
   */
  public static <T> DbLoaderFactory<T> newInstance(Class<T> c, String type)
  {
    return new DbLoaderFactory<T>(c, type);
  }

  public T getInstance() throws PersistenceException
  {
    Loader loader = PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader(_type);
    if (!_class.isInstance(loader))
    {
      throw new PersistenceException("The loader registered for " + _type + " is not a " + _class.getName());
    }
    return _class.cast(loader);
  }
}
