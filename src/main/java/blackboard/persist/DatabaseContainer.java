package blackboard.persist;

import blackboard.db.BbDatabase;

/**
 * A Container that is a database.
 */
public interface DatabaseContainer extends Container
{
  BbDatabase getBbDatabase();
}
