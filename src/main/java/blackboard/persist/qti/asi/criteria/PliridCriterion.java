/*
 * Restricts an ASI select to the rows whose plirid column equals one IMS resource identifier,
 * bound to a single placeholder.
 */
package blackboard.persist.qti.asi.criteria;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.qti.asi.impl.AsiObjectDbMap;
import blackboard.util.ImsResourceIdentifier;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Match the ASI rows whose plirid is the given IMS resource identifier.
 */
public class PliridCriterion extends SelectionCriterion
{
  private final ImsResourceIdentifier _plirid;

  public PliridCriterion(ImsResourceIdentifier plirid)
  {
    _plirid = plirid;
  }

  @Override
  public String toSql()
  {
    return "ASI.plirid = ?";
  }

  @Override
  public int marshal(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException
  {
    // The string mapping writes the identifier's text.
    DbMapping mapping = AsiObjectDbMap.getAsiObjectMapInstance().getMapping("PlirId");
    // The position is advanced before binding because callers pass the last position already
    // bound; passed 0, the identifier goes into parameter 1 and 1 is returned.
    columnPosition++;
    mapping.marshall(container, stmt, columnPosition, _plirid);
    return columnPosition;
  }
}
