package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Makes an object out of the current row of a result set.
 */
public interface DbUnmarshaller
{
  /**
   * Binds the unmarshaller to rst; each later unmarshall reads its current row.
   */
  void init(Container container, ResultSet rst) throws SQLException, PersistenceException;

  Object unmarshall() throws SQLException, PersistenceException;
}
