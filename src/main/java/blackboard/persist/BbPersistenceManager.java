package blackboard.persist;

import blackboard.base.AppVersion;
import blackboard.db.BbDatabase;
import blackboard.persist.impl.Query;

import java.sql.Connection;

/**
 * Serves the loaders and persisters of one database and runs queries on it.
 */
public interface BbPersistenceManager
{
  /**
   * Returns the loader registered for type, created and initialised on first use and kept.
   */
  Loader getLoader(String type) throws PersistenceException;

  /**
   * Returns the persister registered for type, created and initialised on first use and kept.
   */
  Persister getPersister(String type) throws PersistenceException;

  /**
   * Same as runDbQuery(query, null).
   */
  void runDbQuery(Query query) throws PersistenceException;

  /**
   * Runs query on con, or, when con is null, on a connection of the database's ConnectionManager
   * that is released afterwards. The query is closed in every case.
   */
  void runDbQuery(Query query, Connection con) throws PersistenceException;

  /**
   * @return a DatabaseContainer for this manager's database
   */
  Container getContainer();

  BbDatabase getBbDatabase();

  AppVersion getAppVersion();
}
