package blackboard.persist.qti.asi.criteria;

import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.qti.asi.impl.AsiObjectDbMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Match the row with the given primary key, in the table of the alias (ASI unless another is
 * given).
 */
public class IdCriterion extends SelectionCriterion
{
  private final Id _id;
  private final String _alias;

  public IdCriterion(Id id)
  {
    this(id, "ASI");
  }

  /**
   * @param id the primary key
   * @param alias the table alias the column is qualified with, e.g. RESULT
   */
  public IdCriterion(Id id, String alias)
  {
    _id = id;
    _alias = alias;
  }

  @Override
  public String toSql()
  {
    return _alias + ".pk1 = ?";
  }

  @Override
  public int marshal(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException
  {
    DbMapping mapping = AsiObjectDbMap.getAsiObjectMapInstance().getMapping("id");
    columnPosition++;
    mapping.marshall(container, stmt, columnPosition, _id);
    return columnPosition;
  }
}
