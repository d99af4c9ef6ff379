/*
 * Tests ResultObjectDbLoader against rows it does not write itself: ASI rows are saved with
 * AsiObjectDbPersister, while result() inserts qti_result_data rows by JDBC with the element
 * marshalled to XML and a type code. Every test first calls buildTree, which sets the id fields to
 * a new course and tree. The tests check typed loads by ASI id, IMS identifier, descendant, course
 * and container, ordering by parent then position, depth limits, criteria with counts, and in-use
 * counts that join attempts, grades and course users. ids() turns any result element or wrapper
 * into its result id, so lists compare directly.
 */
package blackboard.persist.qti.results;

import static blackboard.StandIn.assertKeyNotFound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.StandIn;
import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.AsiMetadata.BbmdAssessmentType;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.data.qti.asi.item.Item;
import blackboard.data.qti.asi.section.Section;
import blackboard.data.qti.results.AssessmentResult;
import blackboard.data.qti.results.ItemResult;
import blackboard.data.qti.results.ResultMetadata;
import blackboard.data.qti.results.ResultMetadata.BbmdResultType;
import blackboard.data.qti.results.ResultObject;
import blackboard.data.qti.results.SectionResult;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.qti.QtiXmlBinderFactory;
import blackboard.persist.qti.asi.AsiObjectDbPersister;
import blackboard.persist.qti.asi.criteria.ContainerIdCriterion;
import blackboard.persist.qti.asi.criteria.CourseIdCriterion;
import blackboard.persist.qti.asi.criteria.MetadataCriterion;
import blackboard.persist.qti.asi.criteria.SelectionCriteria;
import blackboard.persist.qti.asi.criteria.SelectionCriterion;
import blackboard.persist.qti.results.criteria.AsiObjectIdCriterion;
import blackboard.util.ImsResourceIdentifier;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ResultObjectDbLoader on the stand-in. Each test builds its own tree: assessment A > section S >
 * items I and I2 in course C, with result rows RA > RS > RI (position 1), RI2 (position 0).
 */
public class ResultObjectDbLoaderTest
{
  /**
   * Filled by buildTree; asi() reads course, so course must be set before any ASI row is saved.
   */
  private Id course, a, s, i, i2, ra, rs, ri, ri2;

  @BeforeClass
  public static void startStandIn() throws Exception
  {
    StandIn.start();
  }

  private static ResultObjectDbLoader loader() throws Exception
  {
    return ResultObjectDbLoader.Default.getInstance();
  }

  /**
   * Every row gets assessment type TEST, even sections and items, and a plirid of the given prefix
   * plus the course key, so course key 12 gives "A12"; the title is the bare prefix.
   */
  private Id asi(Object data, AsiMetadata.BbmdAsiType type, Id parentId, String plirid) throws Exception
  {
    AsiObject asi = new AsiObject();
    asi.setData(data);
    asi.getMetadata().setBbmdAsiType(type);
    asi.getMetadata().setBbmdAssessmentType(BbmdAssessmentType.TEST);
    asi.setCourseId(course);
    asi.setContainerId(parentId);
    asi.setPlirId(plirid + course.getKey());
    asi.setTitle(plirid);
    AsiObjectDbPersister.Default.getInstance().persist(asi);
    return asi.getId();
  }

  /** Inserts a qti_result_data row as the platform writes it: the element's XML and the type code. */
  private static Id result(Id parentId, Id asiId, int position, BbmdResultType type) throws Exception
  {
    ResultMetadata metadata = new ResultMetadata();
    metadata.setBbmdResultType(type);
    Object element;
    String code;
    // Any type other than ASSESSMENT or SECTION is written as an item result.
    if (type == BbmdResultType.ASSESSMENT)
    {
      AssessmentResult r = new AssessmentResult();
      r.setMetadata(metadata);
      element = r;
      code = "1";
    }
    else if (type == BbmdResultType.SECTION)
    {
      SectionResult r = new SectionResult();
      r.setMetadata(metadata);
      element = r;
      code = "2";
    }
    else
    {
      ItemResult r = new ItemResult();
      r.setMetadata(metadata);
      element = r;
      code = "3";
    }
    StringWriter xml = new StringWriter();
    // The marshalled XML becomes the row's data column.
    QtiXmlBinderFactory.getInstance().marshal(element, xml);

    try (Connection con = StandIn.connect();
         PreparedStatement ps = con.prepareStatement(
             "INSERT INTO qti_result_data (parent_pk1, position, qti_asi_data_pk1, data, bbmd_resulttype, "
             + "bbmd_date_added, bbmd_date_modified) VALUES (?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS))
    {
      // A null parent is bound as SQL NULL of integer type, which marks a top result row.
      ps.setObject(1, parentId == null ? null : parentId.getKey(), Types.INTEGER);
      ps.setInt(2, position);
      ps.setInt(3, asiId.getKey());
      ps.setString(4, xml.toString());
      ps.setString(5, code);
      // One timestamp serves as both the added and the modified date.
      Timestamp now = new Timestamp(System.currentTimeMillis());
      ps.setTimestamp(6, now);
      ps.setTimestamp(7, now);
      ps.executeUpdate();
      try (ResultSet keys = ps.getGeneratedKeys())
      {
        keys.next();
        // The generated key is wrapped as a ResultObject id so it can be compared with loader
        // output.
        return Id.generateId(ResultObject.DATA_TYPE, keys.getInt(1));
      }
    }
  }

  private void buildTree() throws Exception
  {
    course = StandIn.newCourseId();
    a = asi(new Assessment(), AsiMetadata.BbmdAsiType.ASSESSMENT, Id.UNSET_ID, "A");
    s = asi(new Section(), AsiMetadata.BbmdAsiType.SECTION, a, "S");
    i = asi(new Item(), AsiMetadata.BbmdAsiType.ITEM, s, "I");
    i2 = asi(new Item(), AsiMetadata.BbmdAsiType.ITEM, s, "I2");
    // RI is inserted before RI2 but given position 1, so loads ordered by position put ri2 first
    // though its key is higher.
    ra = result(null, a, 0, BbmdResultType.ASSESSMENT);
    rs = result(ra, s, 0, BbmdResultType.SECTION);
    ri = result(rs, i, 1, BbmdResultType.ITEM);
    ri2 = result(rs, i2, 0, BbmdResultType.ITEM);
  }

  /**
   * Anything not a ResultObject, AssessmentResult or SectionResult is cast to ItemResult, so
   * another type throws ClassCastException.
   */
  private static List<Id> ids(List<?> objects)
  {
    List<Id> ids = new ArrayList<Id>();
    for (Object o : objects)
    {
      ResultObject r = o instanceof ResultObject ? (ResultObject) o
          : o instanceof AssessmentResult ? ((AssessmentResult) o).getResultWrapper()
          : o instanceof SectionResult ? ((SectionResult) o).getResultWrapper()
          : ((ItemResult) o).getResultWrapper();
      ids.add(r.getId());
    }
    return ids;
  }

  /**
   * Wraps one criterion as the parameter criterion of a new SelectionCriteria.
   */
  private static SelectionCriteria criteria(SelectionCriterion criterion)
  {
    SelectionCriteria criteria = new SelectionCriteria();
    criteria.setParameterCriterion(criterion);
    return criteria;
  }

  /** The assessment result of an assessment comes back as the element, with its wrapper. */
  @Test
  public void loadAssessmentResultById() throws Exception
  {
    buildTree();
    // The argument is the ASI id a; the loader finds the result row that points at it.
    AssessmentResult result = loader().loadAssessmentResultById(a);
    assertEquals(ra, result.getResultWrapper().getId());
    assertEquals(a, result.getResultWrapper().getAsiObjectId());
    assertEquals(BbmdResultType.ASSESSMENT, result.getMetadata().getBbmdResultType());
    // The metadata's result object id is ra's external string form.
    assertEquals(ra.toExternalString(), result.getMetadata().getBbmdResultObjectId());
  }

  /** The typed loaders take ASI ids, identifiers and containers, and keep to their ASI type. */
  @Test
  public void typedLoaders() throws Exception
  {
    buildTree();
    ResultObjectDbLoader loader = loader();
    // "A" plus the course key is the plirid that asi() stored for the assessment.
    assertEquals(ra, loader.loadAssessmentResultByImsResourceId(new ImsResourceIdentifier("A" + course.getKey()))
        .getResultWrapper().getId());
    // Starting from item i, the loader walks up to the assessment result ra.
    assertEquals(ra, loader.loadAssessmentResultByDescendantId(i).getResultWrapper().getId());
    List<AssessmentResult> byCourse = loader.loadAssessmentResultsByCourseId(course);
    assertEquals(Arrays.asList(ra), ids(byCourse));
    assertEquals("A", byCourse.get(0).getResultWrapper().getAsiObject().getTitle());
    assertEquals(Arrays.asList(ra), ids(loader.loadAssessmentResultsByCourseIdAndType(course, BbmdAssessmentType.TEST)));
    // No rows match QUIZ, because asi() stores every row as TEST.
    assertEquals(Collections.emptyList(), loader.loadAssessmentResultsByCourseIdAndType(course, BbmdAssessmentType.QUIZ));

    assertEquals(rs, loader.loadSectionResultById(s).getResultWrapper().getId());
    assertEquals(rs, loader.loadSectionResultByImsResourceId(new ImsResourceIdentifier("S" + course.getKey()))
        .getResultWrapper().getId());
    assertEquals(Arrays.asList(rs), ids(loader.loadSectionResultsByContainerId(a)));

    assertEquals(ri, loader.loadItemResultById(i).getResultWrapper().getId());
    assertEquals(ri2, loader.loadItemResultByImsResourceId(new ImsResourceIdentifier("I2" + course.getKey()))
        .getResultWrapper().getId());
    // ri2 precedes ri because its position is 0 and ri's is 1.
    assertEquals(Arrays.asList(ri2, ri), ids(loader.loadItemResultsByContainerId(s)));

    // Each typed loader given an ASI id of another type is expected to fail as a missing key.
    assertKeyNotFound(() -> loader.loadAssessmentResultById(s),
                      () -> loader.loadSectionResultById(i),
                      () -> loader.loadItemResultById(a));
  }

  /** By the result's own key and by its ASI object; a missing row is a KeyNotFoundException. */
  @Test
  public void resultObjectByIdAndByAsiObjectId() throws Exception
  {
    buildTree();
    ResultObject section = loader().loadResultObjectById(rs);
    // A result's container is its parent result ra, while its ASI object is s.
    assertEquals(ra, section.getContainerId());
    assertEquals(s, section.getAsiObjectId());
    assertEquals(0, section.getPosition());
    assertEquals(BbmdResultType.SECTION, section.getMetadata().getBbmdResultType());
    assertTrue(section.getData() instanceof SectionResult);
    assertEquals(ri, loader().loadResultObjectByAsiObjectId(i).getId());

    // N is a saved item with no result row.
    Id noResult = asi(new Item(), AsiMetadata.BbmdAsiType.ITEM, s, "N");
    assertKeyNotFound(() -> loader().loadResultObjectByAsiObjectId(noResult),
                      () -> loader().loadResultObjectById(Id.generateId(ResultObject.DATA_TYPE, Integer.MAX_VALUE)));
  }

  /**
   * Under an ASI ancestor: the ancestor's result and all below it, in parent, position order. By
   * result container: the children only; by ASI container, with the ASI object joined in.
   */
  @Test
  public void resultObjectsByAsiAncestorAndByContainer() throws Exception
  {
    buildTree();
    // From a: ra, then rs, then rs's children by position, ri2 (0) before ri (1).
    assertEquals(Arrays.asList(ra, rs, ri2, ri), ids(loader().loadResultObjectsByAsiObjectAncestorId(a)));
    assertEquals(Arrays.asList(rs, ri2, ri), ids(loader().loadResultObjectsByAsiObjectAncestorId(s)));
    // An item ancestor yields only its own result.
    assertEquals(Arrays.asList(ri), ids(loader().loadResultObjectsByAsiObjectAncestorId(i)));

    List<ResultObject> plain = loader().loadResultObjectsByContainerId(rs);
    assertEquals(Arrays.asList(ri2, ri), ids(plain));
    // The plain load does not join the ASI row, so getAsiObject() is null.
    assertNull(plain.get(0).getAsiObject());
    // rx lies under ra, its item under s: the ASI container finds it, whatever the keys
    Id rx = result(ra, i, 1, BbmdResultType.ITEM);
    List<ResultObject> joined = loader().loadResultObjectsWithAsiObjectsByContainerId(s);
    // Ordered by parent then position: rx's parent ra has a lower key than rs, so rx comes before
    // ri2 (rs, 0) and ri (rs, 1).
    assertEquals(Arrays.asList(rx, ri2, ri), ids(joined));
    assertEquals(i2, joined.get(1).getAsiObject().getId());
    assertEquals("I", joined.get(2).getAsiObject().getTitle());
    // An item result has no children, so the list is empty.
    assertEquals(Collections.emptyList(), loader().loadResultObjectsByContainerId(ri));
  }

  /** Depth 0 is the ancestor alone, each level adds one generation, Integer.MAX_VALUE takes all. */
  @Test
  public void resultObjectsByAncestorIdToDepth() throws Exception
  {
    buildTree();
    // Depth 0 gives ra alone, 1 adds rs, 2 adds rs's children ri2 and ri; the tree has no deeper
    // level, so MAX_VALUE gives the same four.
    assertEquals(Arrays.asList(ra), ids(loader().loadResultObjectsByAncestorIdToDepth(ra, 0)));
    assertEquals(Arrays.asList(ra, rs), ids(loader().loadResultObjectsByAncestorIdToDepth(ra, 1)));
    assertEquals(Arrays.asList(ra, rs, ri2, ri), ids(loader().loadResultObjectsByAncestorIdToDepth(ra, 2)));
    assertEquals(Arrays.asList(ra, rs, ri2, ri),
                 ids(loader().loadResultObjectsByAncestorIdToDepth(ra, Integer.MAX_VALUE)));
    assertEquals(Arrays.asList(rs, ri2, ri), ids(loader().loadResultObjectsByAncestorIdToDepth(rs, Integer.MAX_VALUE)));
  }

  /** Criteria on the RESULT alias and on the joined ASI row; counts on the RESULT alias. */
  @Test
  public void criteriaAndCounts() throws Exception
  {
    buildTree();
    assertEquals(ri2, loader().loadResultObjectByCriteria(criteria(new AsiObjectIdCriterion(i2))).getId());
    // The "RESULT" alias makes the container criterion apply to the result row's parent, not the
    // ASI row's.
    assertEquals(Arrays.asList(ri2, ri),
                 ids(loader().loadResultObjectsByCriteria(criteria(new ContainerIdCriterion(rs, "RESULT")))));

    SelectionCriteria items = criteria(new CourseIdCriterion(course));
    // The course criterion with an ITEM type filter on the joined ASI row keeps only the two item
    // results, not ra or rs.
    items.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type",
                                                     AsiMetadata.BbmdAsiType.ITEM));
    assertEquals(Arrays.asList(ri2, ri), ids(loader().loadResultObjectsByCriteria(items)));

    assertEquals(2, loader().loadResultObjectCountByCriteria(criteria(new ContainerIdCriterion(rs, "RESULT"))));
    assertEquals(1, loader().loadResultObjectCountByCriteria(criteria(new AsiObjectIdCriterion(i))));
    // ri has no children, so its count is 0.
    assertEquals(0, loader().loadResultObjectCountByCriteria(criteria(new ContainerIdCriterion(ri, "RESULT"))));
  }

  /**
   * A question is in use for every result row on it; an assessment only for the results whose
   * attempt leads through a grade to a course user.
   */
  @Test
  public void inUseCounts() throws Exception
  {
    buildTree();
    // Two more assessment results for a: ra2 with an item result on i, and ra3 with none.
    Id ra2 = result(null, a, 0, BbmdResultType.ASSESSMENT);
    result(ra2, i, 0, BbmdResultType.ITEM);
    Id ra3 = result(null, a, 0, BbmdResultType.ASSESSMENT);
    try (Connection con = StandIn.connect(); Statement st = con.createStatement())
    {
      // The attempt chains are ra > grade > user, ra2 > grade with no user, and ra3 with no grade,
      // so only ra counts as in use for a.
      st.executeUpdate("INSERT INTO course_users DEFAULT VALUES", Statement.RETURN_GENERATED_KEYS);
      int user = key(st);
      st.executeUpdate("INSERT INTO gradebook_grade (course_users_pk1) VALUES (" + user + ")",
                       Statement.RETURN_GENERATED_KEYS);
      int grade = key(st);
      st.executeUpdate("INSERT INTO gradebook_grade (course_users_pk1) VALUES (NULL)", Statement.RETURN_GENERATED_KEYS);
      int orphanGrade = key(st);
      st.executeUpdate("INSERT INTO attempt (qti_result_data_pk1, gradebook_grade_pk1) VALUES ("
                       + ra.getKey() + ", " + grade + "), (" + ra2.getKey() + ", " + orphanGrade + "), ("
                       + ra3.getKey() + ", NULL)");
    }
    assertEquals(1, loader().loadInUseAssessmentCount(a));
    // i has ri and the item result under ra2, so 2; i2 has only ri2, so 1; a new item has none, so
    // 0.
    assertEquals(2, loader().loadInUseQuestionCount(i));
    assertEquals(1, loader().loadInUseQuestionCount(i2));
    assertEquals(0, loader().loadInUseQuestionCount(asi(new Item(), AsiMetadata.BbmdAsiType.ITEM, s, "N")));
  }

  /**
   * Returns the first generated key of the statement's last update.
   */
  private static int key(Statement st) throws Exception
  {
    try (ResultSet keys = st.getGeneratedKeys())
    {
      keys.next();
      return keys.getInt(1);
    }
  }
}
