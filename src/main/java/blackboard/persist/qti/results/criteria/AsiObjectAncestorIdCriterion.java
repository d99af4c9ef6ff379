/*
 * Selects the ASI rows in the subtree of one row by walking qti_asi_data downward. On SQL Server,
 * once getWithClausesForMSSQL has run, it reads a recursive CTE of its own; otherwise it uses a
 * CONNECT BY query inline. The withTable field decides both the SQL text and which marshal method
 * binds the one id, so the id is bound exactly once. That happens among the WITH parameters or in
 * the where clause, matching where its placeholder stands. getWithClausesForMSSQL must run before
 * toSql and the marshal methods for the CTE form to take effect.
 */
package blackboard.persist.qti.results.criteria;

import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.qti.asi.criteria.SelectionCriterion;
import blackboard.persist.qti.asi.impl.AsiObjectDbMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Match the results whose ASI object (the joined table, alias ASI) lies in the subtree of the
 * given ASI object, that object included.
 */
public class AsiObjectAncestorIdCriterion extends SelectionCriterion
{
  private final Id _ancestorId;
  private String withTable = null;

  public AsiObjectAncestorIdCriterion(Id ancestorId)
  {
    _ancestorId = ancestorId;
  }

  /**
   * Setting withTable switches toSql and both marshal methods to the CTE form. The CTE holds the
   * ancestor and every row below it.
   */
  @Override
  public void getWithClausesForMSSQL(List<String> withClauses)
  {
    // The name is suffixed with the number of clauses already gathered, which keeps it unique when
    // other criteria add clauses to the same list; with two clauses already present, the name ends
    // in 2.
    withTable = "asiobjectancestoridcriterion" + withClauses.size();
    StringBuilder with = new StringBuilder();
    with.append(withTable + " ( pk1 ) ");
    with.append(" AS ");
    with.append(" ( SELECT pk1 ");
    with.append(" FROM qti_asi_data ");
    with.append(" WHERE pk1 = ? ");
    with.append(" UNION ALL ");
    with.append(" SELECT q.pk1 ");
    with.append(" FROM qti_asi_data q, " + withTable + " x ");
    // The anchor row is the ancestor itself, and each recursive step adds the children of rows
    // already found, so the walk goes downward.
    with.append(" WHERE x.pk1=q.parent_pk1 ");
    with.append(" ) ");

    withClauses.add(with.toString());
  }

  @Override
  public String toSql()
  {
    if (withTable != null)
    {
      return " ( ASI.pk1 in (select pk1 from " + withTable + " ) ) ";
    }
    // Here "parent_pk1 = prior pk1" steps from each row to its children, the opposite direction of
    // the walk in DescendantIdCriterion.
    return " ( ASI.pk1 in (select pk1 from qti_asi_data start with pk1 = ? connect by parent_pk1=prior pk1) ) ";
  }

  private int marshalNow(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException
  {
    DbMapping mapping = AsiObjectDbMap.getAsiObjectMapInstance().getMapping("id");
    columnPosition++;
    mapping.marshall(container, stmt, columnPosition, _ancestorId);
    return columnPosition;
  }

  @Override
  public int marshalWith(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException
  {
    if (withTable != null)
    {
      columnPosition = marshalNow(container, stmt, columnPosition);
    }
    return columnPosition;
  }

  @Override
  public int marshal(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException
  {
    if (withTable == null)
    {
      columnPosition = marshalNow(container, stmt, columnPosition);
    }
    return columnPosition;
  }
}
