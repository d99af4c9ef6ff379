package blackboard.persist.qti.asi.criteria;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * One condition of a SelectionCriteria. On SQL Server getWithClausesForMSSQL runs first and may
 * switch the criterion to a form that reads a WITH clause of its own; elsewhere toSql stands
 * alone.
 */
public abstract class SelectionCriterion
{
  public SelectionCriterion()
  {
  }

  /**
   * Adds the WITH clauses this criterion needs (without the WITH keyword) to withClauses. Must be
   * called before toSql and the marshal methods when the clauses are used. A criterion that walks
   * no tree needs none, as here.
   */
  public void getWithClausesForMSSQL(List<String> withClauses)
  {
  }

  /**
   * @return the condition, to be placed in the where clause
   */
  public abstract String toSql();

  /**
   * Binds the parameters of the WITH clauses, starting after columnPosition; none here.
   * @return the position of the last parameter bound
   */
  public int marshalWith(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException
  {
    return columnPosition;
  }

  /**
   * Binds the parameters of toSql, starting after columnPosition.
   * @return the position of the last parameter bound
   */
  public abstract int marshal(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException;
}
