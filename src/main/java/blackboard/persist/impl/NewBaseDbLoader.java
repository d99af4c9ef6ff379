package blackboard.persist.impl;

import blackboard.base.AppVersion;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the loaders: runs select queries through the persistence manager given to init.
 */
public abstract class NewBaseDbLoader<T> implements Loader
{
  protected BbPersistenceManager _pm;
  protected AppVersion _appVersion;

  public NewBaseDbLoader()
  {
  }

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    _pm = pm;
    _appVersion = appVersion;
  }

  /**
   * Runs query on con (on a connection of the manager's when null).
   *
   * @return the first object the query read
   * @throws KeyNotFoundException when the query read none
   */
  @SuppressWarnings("unchecked")
  protected T loadObject(SelectQuery query, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    _pm.runDbQuery(query, con);
    Object result = query.getResult();
    if (result == null)
    {
      throw new KeyNotFoundException("No matching row found");
    }
    return (T) result;
  }

  /**
   * Runs query on con (on a connection of the manager's when null).
   *
   * @return the objects the query read, in row order; empty when there is none
   */
  @SuppressWarnings("unchecked")
  protected List<T> loadList(SelectQuery query, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    _pm.runDbQuery(query, con);
    return new ArrayList<T>(query.getResults());
  }
}
