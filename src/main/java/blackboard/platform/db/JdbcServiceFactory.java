/*
 * Hands out one shared JdbcService that keeps no database of its own and returns whatever
 * BbDatabase.getDefaultInstance gives at each call.
 */
package blackboard.platform.db;

import blackboard.db.BbDatabase;

/**
 * Hands out the one JdbcService.
 */
public class JdbcServiceFactory
{
  private static final JdbcService INSTANCE = new DefaultJdbcService();

  private JdbcServiceFactory()
  {
  }

  public static JdbcService getInstance()
  {
    return INSTANCE;
  }

  private static final class DefaultJdbcService implements JdbcService
  {
    public BbDatabase getDefaultDatabase()
    {
      return BbDatabase.getDefaultInstance();
    }
  }
}
