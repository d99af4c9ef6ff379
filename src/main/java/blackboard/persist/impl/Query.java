package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A statement run by a persistence manager: init, then executeQuery on a connection, then close,
 * which is called whatever happened.
 */
public interface Query
{
  /**
   * Gives the query the database it runs on and the container of the objects it reads or writes.
   */
  void init(BbDatabase bbDatabase, Container container);

  void executeQuery(Connection con) throws SQLException, PersistenceException;

  /**
   * Releases the statements and result sets of the query; what it has read stays available.
   */
  void close();
}
