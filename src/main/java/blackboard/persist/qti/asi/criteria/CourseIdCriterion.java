package blackboard.persist.qti.asi.criteria;

import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.qti.asi.impl.AsiObjectDbMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Match the ASI rows of the given course, optionally only those that have no children.
 */
public class CourseIdCriterion extends SelectionCriterion
{
  private final Id _courseId;
  private final boolean _onlyWithoutChildren;

  public CourseIdCriterion(Id courseId)
  {
    this(courseId, false);
  }

  /**
   * @param courseId the course's primary key
   * @param onlyWithoutChildren true to match only rows that no row has as its parent, such as an
   *          assessment nothing has been added to yet
   */
  public CourseIdCriterion(Id courseId, boolean onlyWithoutChildren)
  {
    _courseId = courseId;
    _onlyWithoutChildren = onlyWithoutChildren;
  }

  @Override
  public String toSql()
  {
    if (_onlyWithoutChildren)
    {
      return "ASI.crsmain_pk1 = ? and not exists ( select 1 from qti_asi_data CHILD where CHILD.parent_pk1 = ASI.pk1 )";
    }
    return "ASI.crsmain_pk1 = ?";
  }

  @Override
  public int marshal(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException
  {
    DbMapping mapping = AsiObjectDbMap.getAsiObjectMapInstance().getMapping("CourseId");
    columnPosition++;
    mapping.marshall(container, stmt, columnPosition, _courseId);
    return columnPosition;
  }
}
