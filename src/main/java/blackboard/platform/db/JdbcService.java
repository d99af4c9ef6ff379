package blackboard.platform.db;

import blackboard.db.BbDatabase;

/**
 * Gives access to the databases of the platform.
 */
public interface JdbcService
{
  /**
   * @return the database described by the settings
   */
  BbDatabase getDefaultDatabase();
}
