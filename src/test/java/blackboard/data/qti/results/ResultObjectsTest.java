/*
 * Tests ResultObjects, which converts between a QTI assessment result tree and ResultObject
 * wrappers, one per element. One test flattens a tree, writes the wrappers' XML straight into
 * qti_result_data, loads the rows back through ResultObjectDbLoader and rebuilds the tree. The
 * other tests cover grade derivation and metadata of new wrappers, the linking done by invert, and
 * how treeify handles row order and broken input. StandIn.start runs before the class's tests so
 * the database and settings exist.
 */
package blackboard.data.qti.results;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import blackboard.StandIn;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.results.ResultMetadata.BbmdResultType;
import blackboard.persist.Id;
import blackboard.persist.qti.QtiXmlBinderFactory;
import blackboard.persist.qti.results.ResultObjectDbLoader;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResultObjectsTest
{
  @BeforeClass
  public static void startStandIn() throws Exception
  {
    StandIn.start();
  }

  /**
   * Takes name/value pairs: item("AUTOGRADE", "5") gives one Score AUTOGRADE with value 5, and
   * with no arguments the item has empty Outcomes.
   */
  private static ItemResult item(String... varnamesAndValues)
  {
    ItemResult item = new ItemResult();
    item.setOutcomes(new Outcomes());
    for (int i = 0; i < varnamesAndValues.length; i += 2)
    {
      Score score = new Score();
      score.setVarname(varnamesAndValues[i]);
      score.setScoreValue(new ScoreValue());
      score.getScoreValue().setValue(varnamesAndValues[i + 1]);
      item.getOutcomes().addScore(score);
    }
    return item;
  }

  private static Id resultId(int key)
  {
    return Id.generateId(ResultObject.DATA_TYPE, key);
  }

  /**
   * The attempt tree is flattened into its wrappers, stored one row each as a persister would,
   * loaded back through the loader's Default factory and treeified into the same shape.
   */
  @Test
  public void flattenedTreeStoredAndLoadedBackIsTreeified() throws Exception
  {
    SectionResult section = new SectionResult();
    section.addSectionResultElement(item("AUTOGRADE", "5", "MANUALGRADE", "7.5"));
    section.addSectionResultElement(item("AUTOGRADE", "3"));
    AssessmentResult tree = new AssessmentResult();
    tree.addSectionResult(section);
    Id asiId = Id.generateId(AsiObject.DATA_TYPE, 4242);

    ResultObject[] flat = ResultObjects.flatten(tree, asiId, Id.UNSET_ID);
    // Four wrappers come back in tree order: the assessment, the section, then the two items.
    // Flattening also empties the child arrays of the original tree.
    assertEquals(4, flat.length);
    assertEquals(0, tree.getSectionResults().length);
    assertEquals(0, section.getSectionResultElements().length);
    // The first item's grade comes from MANUALGRADE 7.5; the second has only AUTOGRADE 3, which is
    // stored as 3.0.
    assertEquals("7.5", flat[2].getGrade());
    assertEquals("3.0", flat[3].getGrade());

    // parent holds the index of each row's container, with -1 for the root. Rows are inserted in
    // index order, so pk[parent[i]] is already filled when row i needs it. position is the row's
    // place among its siblings, so the two items get 0 and 1.
    int[] parent = { -1, 0, 1, 1 };
    int[] position = { 0, 0, 0, 1 };
    BbmdResultType[] types = { BbmdResultType.ASSESSMENT, BbmdResultType.SECTION, BbmdResultType.ITEM,
                               BbmdResultType.ITEM };
    // The value written to bbmd_resulttype for the row whose expected type stands at the same
    // index in types.
    String[] typeCodes = { "1", "2", "3", "3" };
    int[] pk = new int[4];
    try (Connection con = StandIn.connect();
         PreparedStatement insert = con.prepareStatement(
           "insert into qti_result_data (parent_pk1, position, qti_asi_data_pk1, data, bbmd_resulttype) "
           + "values (?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS))
    {
      for (int i = 0; i < flat.length; i++)
      {
        assertSame(types[i], flat[i].getMetadata().getBbmdResultType());
        StringWriter xml = new StringWriter();
        QtiXmlBinderFactory.getInstance().marshal(flat[i].getData(), xml);
        // The root gets a null parent_pk1; every other row points at the generated key of its
        // container.
        insert.setObject(1, parent[i] < 0 ? null : pk[parent[i]]);
        insert.setInt(2, position[i]);
        insert.setInt(3, flat[i].getAsiObjectId().getKey());
        insert.setString(4, xml.toString());
        insert.setString(5, typeCodes[i]);
        insert.executeUpdate();
        try (ResultSet keys = insert.getGeneratedKeys())
        {
          // The key generated by this insert becomes the id the loader reports for the row.
          keys.next();
          pk[i] = keys.getInt(1);
        }
      }
    }

    // The depth passed is large enough to reach all four rows, as the later assertions require.
    List<ResultObject> rows = ResultObjectDbLoader.Default.getInstance()
      .loadResultObjectsByAncestorIdToDepth(resultId(pk[0]), Integer.MAX_VALUE);
    AssessmentResult back = ResultObjects.treeify(rows.toArray(new ResultObject[0]));

    // The rebuilt elements carry each row's key, and the root carries the ASI key, in their
    // metadata as decimal strings.
    assertEquals(Integer.toString(pk[0]), back.getMetadata().getBbmdResultObjectId());
    assertEquals("4242", back.getMetadata().getBbmdAsiObjectId());
    SectionResult[] sections = back.getSectionResults();
    assertEquals(1, sections.length);
    assertEquals(Integer.toString(pk[1]), sections[0].getMetadata().getBbmdResultObjectId());
    SectionResultElement[] items = sections[0].getSectionResultElements();
    assertEquals(2, items.length);
    assertEquals(Integer.toString(pk[2]), items[0].getMetadata().getBbmdResultObjectId());
    assertEquals("7.5", ((ItemResult) items[0]).getOutcomes().getScore("MANUALGRADE").getScoreValue().getValue());
    assertEquals(Integer.toString(pk[3]), items[1].getMetadata().getBbmdResultObjectId());
    assertEquals(resultId(pk[3]), items[1].getResultWrapper().getId());
  }

  @Test
  public void itemWrapperGradeAndMetadata()
  {
    Id asiId = Id.generateId(AsiObject.DATA_TYPE, 5);
    Id containerId = resultId(6);
    // MANUALGRADE wins; a missing or non-numeric one falls back to AUTOGRADE; neither gives none
    assertEquals("8.0", ResultObjects.createResultWrapper(item("AUTOGRADE", "5", "MANUALGRADE", "8"), asiId,
                                                          containerId).getGrade());
    assertEquals("5.0", ResultObjects.createResultWrapper(item("MANUALGRADE", "n/a", "AUTOGRADE", "5"), asiId,
                                                          containerId).getGrade());
    // SCORE matches neither grade name, so this item, like one without outcomes, yields the empty
    // string.
    assertEquals("", ResultObjects.createResultWrapper(item("SCORE", "9"), asiId, containerId).getGrade());
    assertEquals("", ResultObjects.createResultWrapper(new ItemResult(), asiId, containerId).getGrade());

    ItemResult fresh = item();
    ResultObject wrapper = ResultObjects.createResultWrapper(fresh, asiId, containerId);
    // The wrapper and its element point at each other, and a wrapper made without prior metadata
    // gets type ITEM.
    assertSame(wrapper, fresh.getResultWrapper());
    assertSame(fresh, wrapper.getData());
    assertEquals(asiId, wrapper.getAsiObjectId());
    assertEquals(containerId, wrapper.getContainerId());
    assertSame(BbmdResultType.ITEM, wrapper.getMetadata().getBbmdResultType());

    // metadata already on the element is kept, and shares the wrapper's values from then on
    ItemResult typed = item();
    ResultMetadata metadata = new ResultMetadata();
    metadata.setBbmdResultType(BbmdResultType.SUMMARY);
    typed.setMetadata(metadata);
    wrapper = ResultObjects.createResultWrapper(typed, asiId, containerId);
    assertSame(metadata, wrapper.getMetadata());
    // The wrapper's bbmd_resulttype attribute reads the same SUMMARY value as the metadata it
    // kept.
    assertSame(BbmdResultType.SUMMARY, wrapper.getBbAttributes().getBbEnum("bbmd_resulttype"));
    wrapper.setId(resultId(77));
    // invert of a wrapper whose element is still linked returns null, and the metadata shared with
    // it reads 77 once the id is set.
    assertNull(ResultObjects.invert(wrapper));
    assertEquals("77", metadata.getBbmdResultObjectId());
  }

  @Test
  public void invertRelinksAndUnlinks()
  {
    AssessmentResult assessment = new AssessmentResult();
    ResultObject wrapper = ResultObjects.createResultWrapper(assessment, Id.generateId(AsiObject.DATA_TYPE, 3));
    // Before the wrapper has an id, the metadata records -1.
    assertEquals("-1", assessment.getMetadata().getBbmdResultObjectId());
    wrapper.setId(resultId(12));

    // invert of the element returns its wrapper and clears the element's link to it.
    assertSame(wrapper, ResultObjects.invert(assessment));
    assertNull(assessment.getResultWrapper());

    // invert of the unlinked wrapper restores the link and copies the wrapper's id 12 and ASI key
    // 3 into the element's metadata.
    assertSame(assessment, ResultObjects.invert(wrapper));
    assertSame(wrapper, assessment.getResultWrapper());
    assertEquals("12", assessment.getMetadata().getBbmdResultObjectId());
    assertEquals("3", assessment.getMetadata().getBbmdAsiObjectId());
  }

  @Test
  public void treeifyLinksInAnyOrderAndRejectsBrokenTrees() throws Exception
  {
    Id asiId = Id.generateId(AsiObject.DATA_TYPE, 1);
    ResultObject assessment = ResultObjects.createResultWrapper(new AssessmentResult(), asiId);
    assessment.setId(resultId(1));
    ResultObject section = ResultObjects.createResultWrapper(new SectionResult(), asiId, resultId(1));
    section.setId(resultId(2));
    ResultObject item = ResultObjects.createResultWrapper(item(), asiId, resultId(2));
    item.setId(resultId(3));

    // children may come before their containers
    AssessmentResult tree = ResultObjects.treeify(new ResultObject[] { item, section, assessment });
    // Even with the rows given as item, section, assessment, treeify hangs the section under the
    // assessment and the item under the section.
    assertSame(section.getData(), tree.getSectionResults()[0]);
    assertArrayEquals(new Object[] { item.getData() }, tree.getSectionResults()[0].getSectionResultElements());

    // Leaving out the section strands the item, whose container is resultId(2), and an empty array
    // has no root at all; both messages are compared exactly.
    assertTreeifyFails("An unconnected child object was encountered.", assessment, item);
    assertTreeifyFails("Unable to locate top-most element in assessment attempt tree.");
    // flatten of something that is not a result element, here a plain String, returns null.
    assertNull(ResultObjects.flatten("<assessment_result/>", asiId, Id.UNSET_ID));
  }

  private static void assertTreeifyFails(String message, ResultObject... objects)
  {
    try
    {
      ResultObjects.treeify(objects);
      fail("treeify accepted a broken tree");
    }
    catch (Exception expected)
    {
      assertEquals(message, expected.getMessage());
    }
  }
}
