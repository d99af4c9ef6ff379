package blackboard.persist.qti.asi;

import blackboard.StandIn;
import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.data.qti.asi.item.Item;
import blackboard.data.qti.asi.section.Section;
import blackboard.persist.Id;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds and stores ASI rows as a user of the library does, for the tests of this package.
 */
final class AsiRows
{
  private AsiRows()
  {
  }

  /**
   * @return a new, unsaved object of the type of element (Assessment, Section or Item)
   */
  static AsiObject build(Object element, String title, Id courseId, Id parentId)
  {
    AsiObject o = new AsiObject();
    o.setData(element);
    o.getMetadata().setBbmdAsiType(element instanceof Assessment ? AsiMetadata.BbmdAsiType.ASSESSMENT
        : element instanceof Section ? AsiMetadata.BbmdAsiType.SECTION : AsiMetadata.BbmdAsiType.ITEM);
    o.setTitle(title);
    o.setPlirId(courseId.getKey() + "-" + title);
    o.setCourseId(courseId);
    o.setContainerId(parentId);
    return o;
  }

  static AsiObject save(AsiObject o) throws Exception
  {
    AsiObjectDbPersister.Default.getInstance().persist(o);
    return o;
  }

  static AsiObject assessment(Id courseId, String title, AsiMetadata.BbmdAssessmentType type) throws Exception
  {
    AsiObject o = build(new Assessment(), title, courseId, Id.UNSET_ID);
    o.getMetadata().setBbmdAssessmentType(type);
    return save(o);
  }

  static AsiObject section(AsiObject parent, String title) throws Exception
  {
    return save(build(new Section(), title, parent.getCourseId(), parent.getId()));
  }

  static AsiObject item(AsiObject parent, String title, AsiMetadata.BbmdQuestionType type) throws Exception
  {
    AsiObject o = build(new Item(), title, parent.getCourseId(), parent.getId());
    o.getMetadata().setBbmdQuestionType(type);
    return save(o);
  }

  /**
   * @return the ids of the objects in order; each is an AsiObject or an element wrapped by one
   */
  static List<Id> ids(List<?> objects)
  {
    List<Id> ids = new ArrayList<Id>();
    for (Object o : objects)
    {
      AsiObject wrapper = o instanceof AsiObject ? (AsiObject) o
          : o instanceof Assessment ? ((Assessment) o).getAsiWrapper()
          : o instanceof Section ? ((Section) o).getAsiWrapper() : ((Item) o).getAsiWrapper();
      ids.add(wrapper.getId());
    }
    return ids;
  }

  /**
   * @return the keys of the ids, as column() gives them
   */
  static List<Object> keys(Id... ids)
  {
    List<Object> keys = new ArrayList<Object>();
    for (Id id : ids)
    {
      keys.add(id.getKey());
    }
    return keys;
  }

  /**
   * Runs a select (giving the values of its column 1) or an update behind the code's back.
   */
  static List<Object> column(String sql, Object... params) throws Exception
  {
    try (Connection con = StandIn.connect(); PreparedStatement ps = con.prepareStatement(sql))
    {
      for (int i = 0; i < params.length; i++)
      {
        ps.setObject(i + 1, params[i] instanceof Id ? ((Id) params[i]).getKey() : params[i]);
      }
      List<Object> values = new ArrayList<Object>();
      if (ps.execute())
      {
        try (ResultSet rs = ps.getResultSet())
        {
          while (rs.next())
          {
            values.add(rs.getObject(1));
          }
        }
      }
      return values;
    }
  }

  static void update(String sql, Object... params) throws Exception
  {
    column(sql, params);
  }
}
