package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Deletes the rows of a map's table whose property name equals a value, on the default
 * persistence manager.
 */
public class DeleteQuery extends SimpleDeleteQuery
{
  public DeleteQuery(DbObjectMap map, String name, Object value)
  {
    super(map);
    addWhere(name, value);
  }

  /**
   * Runs the delete; deleting no row is not an error.
   */
  public void run()
      throws PersistenceException
  {
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(this);
  }
}
