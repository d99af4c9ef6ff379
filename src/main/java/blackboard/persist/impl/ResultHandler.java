package blackboard.persist.impl;

import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Turns the whole result set of a select into its results, in place of the query's own row
 * processing. The result set is positioned before its first row.
 */
public interface ResultHandler
{
  List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException;
}
