package blackboard.persist.qti.asi.criteria;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.qti.asi.impl.AsiObjectDbMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Match the ASI objects below the given ancestor, down to the given depth (1 for its children
 * only, Integer.MAX_VALUE for no limit), and the ancestor itself unless that is switched off.
 */
public class AncestorTreeCriterion extends StructureCriterion
{
  private final Id _ancestorId;
  private final int _depth;
  private boolean _ancestorIncluded = true;
  private String withTable = null;

  public AncestorTreeCriterion(Id ancestorId, int depth)
  {
    _ancestorId = ancestorId;
    _depth = depth;
  }

  /**
   * @param ancestorIncluded false to leave the ancestor itself out; it is included by default
   */
  public void setAncestorIncluded(boolean ancestorIncluded)
  {
    _ancestorIncluded = ancestorIncluded;
  }

  /**
   * Setting withTable switches toSql and both marshal methods to the CTE form. The ancestor has
   * lvl 0 and each step down adds 1; children are only added below rows whose lvl is under the
   * depth.
   */
  @Override
  public void getWithClausesForMSSQL(List<String> withClauses)
  {
    withTable = "ancestortreecriterion" + withClauses.size();
    StringBuilder with = new StringBuilder();
    with.append(withTable + " ( pk1, lvl ) ");
    with.append(" AS ");
    with.append(" ( SELECT pk1, 0 lvl ");
    with.append(" FROM qti_asi_data ");
    with.append(" WHERE pk1 = ? ");
    with.append(" UNION ALL ");
    with.append(" SELECT q.pk1, x.lvl + 1 lvl ");
    with.append(" FROM qti_asi_data q, " + withTable + " x ");
    with.append(" WHERE x.pk1=q.parent_pk1 AND x.lvl < ? ");
    with.append(" ) ");

    withClauses.add(with.toString());
  }

  @Override
  public String toSql()
  {
    if (withTable != null)
    {
      return " ( ASI.pk1 in (select pk1 from " + withTable + (_ancestorIncluded ? "" : " where lvl > 0") + " ) ) ";
    }
    // Oracle's level is 1 for the ancestor, so level-1 is the distance below it.
    return " ( ASI.pk1 in (select pk1 from qti_asi_data " + (_ancestorIncluded ? "" : "where level > 1 ")
        + "start with pk1 = ? connect by prior pk1=parent_pk1 and level-1 <= ?) ) ";
  }

  /**
   * Both forms take the ancestor id first and the depth second.
   */
  private int marshalNow(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException
  {
    DbMapping mapping = AsiObjectDbMap.getAsiObjectMapInstance().getMapping("id");
    columnPosition++;
    mapping.marshall(container, stmt, columnPosition, _ancestorId);
    columnPosition++;
    DbUtil.setInteger(stmt, columnPosition, _depth);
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
