package blackboard.persist.qti.asi.criteria;

import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.qti.asi.impl.AsiObjectDbMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Match the ASI objects above the given descendant: its parent, the parent's parent and so on up
 * to the root. The descendant itself is not matched.
 */
public class DescendantIdCriterion extends SelectionCriterion
{
  private final Id _descendantId;
  private String withTable = null;

  public DescendantIdCriterion(Id descendantId)
  {
    _descendantId = descendantId;
  }

  /**
   * Setting withTable switches toSql and both marshal methods to the CTE form. The CTE holds the
   * descendant and every row above it, each with its parent_pk1.
   */
  @Override
  public void getWithClausesForMSSQL(List<String> withClauses)
  {
    withTable = "descendantidcriterion" + withClauses.size();
    StringBuilder with = new StringBuilder();
    with.append(withTable + " ( pk1, parent_pk1 ) ");
    with.append(" AS ");
    with.append(" ( SELECT pk1, parent_pk1 ");
    with.append(" FROM qti_asi_data ");
    with.append(" WHERE pk1 = ? ");
    with.append(" UNION ALL ");
    with.append(" SELECT q.pk1, q.parent_pk1 ");
    with.append(" FROM qti_asi_data q, " + withTable + " x ");
    with.append(" WHERE q.pk1=x.parent_pk1 ");
    with.append(" ) ");

    withClauses.add(with.toString());
  }

  /**
   * The parents of the rows on the path are exactly the rows above the descendant.
   */
  @Override
  public String toSql()
  {
    if (withTable != null)
    {
      return " ( ASI.pk1 in (select parent_pk1 from " + withTable + " ) ) ";
    }
    return " ( ASI.pk1 in (select parent_pk1 from qti_asi_data start with pk1 = ? connect by pk1=prior parent_pk1) ) ";
  }

  private int marshalNow(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException
  {
    DbMapping mapping = AsiObjectDbMap.getAsiObjectMapInstance().getMapping("id");
    columnPosition++;
    mapping.marshall(container, stmt, columnPosition, _descendantId);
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
