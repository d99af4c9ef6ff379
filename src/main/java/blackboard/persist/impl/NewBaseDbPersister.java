package blackboard.persist.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;

/**
 * Base of the persisters: writes objects and runs queries through the persistence manager given
 * to init.
 */
public abstract class NewBaseDbPersister<T> implements Persister
{
  protected BbPersistenceManager _pm;
  protected AppVersion _appVersion;

  public NewBaseDbPersister()
  {
  }

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    _pm = pm;
    _appVersion = appVersion;
  }

  /**
   * Inserts object when its id is unset, setting its id to the generated key, or else updates its
   * row, on con (on a connection of the manager's when null).
   *
   * @throws blackboard.persist.KeyNotFoundException when an update finds no row of that id
   */
  protected void doPersist(DbObjectMap map, T object, Connection con)
      throws ValidationException, PersistenceException
  {
    runQuery(new PersistQuery(map, object), con);
  }

  /**
   * Runs query on con (on a connection of the manager's when null).
   */
  protected void runQuery(Query query, Connection con)
      throws PersistenceException
  {
    _pm.runDbQuery(query, con);
  }
}
