package blackboard.persist.qti.asi.criteria;

import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.qti.asi.impl.AsiObjectDbMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Match the direct children of the given container (parent_pk1), in the table of the alias (ASI
 * unless another is given).
 */
public class ContainerIdCriterion extends SelectionCriterion
{
  private final Id _containerId;
  private final String _alias;

  public ContainerIdCriterion(Id containerId)
  {
    this(containerId, "ASI");
  }

  /**
   * @param containerId the parent's primary key
   * @param alias the table alias the column is qualified with, e.g. RESULT
   */
  public ContainerIdCriterion(Id containerId, String alias)
  {
    _containerId = containerId;
    _alias = alias;
  }

  @Override
  public String toSql()
  {
    return _alias + ".parent_pk1 = ?";
  }

  @Override
  public int marshal(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException
  {
    DbMapping mapping = AsiObjectDbMap.getAsiObjectMapInstance().getMapping("ContainerId");
    columnPosition++;
    mapping.marshall(container, stmt, columnPosition, _containerId);
    return columnPosition;
  }
}
