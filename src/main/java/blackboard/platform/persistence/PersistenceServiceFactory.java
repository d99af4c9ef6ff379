/*
 * Hands out one shared PersistenceService. Its persistence manager is created on the first
 * getDbPersistenceManager call, for the default database with version 1.0, and then reused.
 */
package blackboard.platform.persistence;

import blackboard.base.AppVersion;
import blackboard.persist.BbPersistenceManager;
import blackboard.platform.db.JdbcServiceFactory;

/**
 * Hands out the one PersistenceService.
 */
public class PersistenceServiceFactory
{
  /**
   * The version handed to the loaders and persisters.
   */
  private static final AppVersion APP_VERSION = new AppVersion("1.0");

  /**
   * Declared after APP_VERSION, so static initialisation sets the version before the service
   * exists.
   */
  private static final PersistenceService INSTANCE = new DefaultPersistenceService();

  private PersistenceServiceFactory()
  {
  }

  public static PersistenceService getInstance()
  {
    return INSTANCE;
  }

  private static final class DefaultPersistenceService implements PersistenceService
  {
    private BbPersistenceManager _dbPersistenceManager;

    /**
     * Synchronized so that concurrent first calls build only one manager.
     */
    public synchronized BbPersistenceManager getDbPersistenceManager()
    {
      if (_dbPersistenceManager == null)
      {
        _dbPersistenceManager = new DbPersistenceManager(
            JdbcServiceFactory.getInstance().getDefaultDatabase(), APP_VERSION);
      }
      return _dbPersistenceManager;
    }
  }
}
