package blackboard.platform.persistence;

import blackboard.persist.BbPersistenceManager;

/**
 * Gives access to the persistence managers of the platform.
 */
public interface PersistenceService
{
  /**
   * @return the one persistence manager of the default database
   */
  BbPersistenceManager getDbPersistenceManager();
}
