/*
 * Filters result rows by their qti_asi_data_pk1 column on the RESULT alias and refers to no other
 * table alias.
 */
package blackboard.persist.qti.results.criteria;

import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.qti.asi.criteria.SelectionCriterion;
import blackboard.persist.qti.results.impl.ResultObjectDbMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Match the result rows (alias RESULT) of the given ASI object.
 */
public class AsiObjectIdCriterion extends SelectionCriterion
{
  private final Id _asiObjectId;

  public AsiObjectIdCriterion(Id asiObjectId)
  {
    _asiObjectId = asiObjectId;
  }

  @Override
  public String toSql()
  {
    return "RESULT.qti_asi_data_pk1 = ?";
  }

  @Override
  public int marshal(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException
  {
    // The id is bound through the AsiObjectId mapping, the same mapping ResultObjectDbMap uses for
    // this column.
    DbMapping mapping = ResultObjectDbMap.getResultObjectMapInstance().getMapping("AsiObjectId");
    // Passed 0, the id goes into parameter 1 and 1 is returned.
    columnPosition++;
    mapping.marshall(container, stmt, columnPosition, _asiObjectId);
    return columnPosition;
  }
}
