/*
 * Drives AsiObjectManager and reads results back through AsiRows.column, which opens its own
 * connection. Setup gives each test a new course with a test assessment and a pool whose section
 * holds questions q1 and q2 for blocks to draw on. Blocks are sections of the test assessment
 * marked QUESTION_BLOCK, and their mappings are read from qti_block_mapping. The failure test
 * feeds a list that throws on its second element, so a call aborts after its first writes and the
 * test can check that none of them remain.
 */
package blackboard.persist.qti.asi;

import static blackboard.persist.qti.asi.AsiRows.assessment;
import static blackboard.persist.qti.asi.AsiRows.build;
import static blackboard.persist.qti.asi.AsiRows.column;
import static blackboard.persist.qti.asi.AsiRows.ids;
import static blackboard.persist.qti.asi.AsiRows.item;
import static blackboard.persist.qti.asi.AsiRows.keys;
import static blackboard.persist.qti.asi.AsiRows.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import blackboard.StandIn;
import blackboard.data.qti.asi.AsiMetadata.BbmdAssessmentType;
import blackboard.data.qti.asi.AsiMetadata.BbmdQuestionType;
import blackboard.data.qti.asi.AsiMetadata.BbmdSectionType;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.item.Item;
import blackboard.data.qti.asi.section.Section;
import blackboard.persist.Id;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each method of the manager runs in one transaction: all its writes are kept, or none.
 */
public class AsiObjectManagerTest
{
  /**
   * Question keys of one block in mapping key order, which follows the order the mappings were
   * written.
   */
  private static final String MAPPINGS =
    "SELECT question_pk1 FROM qti_block_mapping WHERE question_block_pk1 = ? ORDER BY pk1";
  private static final BbmdQuestionType MC = BbmdQuestionType.MULTIPLE_CHOICE;
  private AsiObjectManager _manager;
  private Id _course;
  private AsiObject _assessment;
  private Id _q1;
  private Id _q2;

  @BeforeClass
  public static void startStandIn() throws Exception
  {
    StandIn.start();
  }

  @Before
  public void storeAPoolOfQuestions() throws Exception
  {
    _manager = AsiObjectManagerFactory.getInstance();
    _course = StandIn.newCourseId();
    _assessment = assessment(_course, "Test", BbmdAssessmentType.TEST);
    AsiObject pool = section(assessment(_course, "Pool", BbmdAssessmentType.POOL), "Questions");
    _q1 = item(pool, "q1", MC).getId();
    _q2 = item(pool, "q2", MC).getId();
  }

  @Test
  public void persistsAnObjectAndCommitsIt() throws Exception
  {
    AsiObject s = build(new Section(), "Main", _course, _assessment.getId());
    _manager.persistAsiObject(s, null);
    AsiObject i = build(new Item(), "i", _course, s.getId());
    i.getMetadata().setQmdAbsoluteScoreMax(4f);
    _manager.persistAsiObject(i, null);

    // read on a connection of its own, so only committed rows are seen
    assertEquals(Arrays.asList("Main", "i"),
                 column("SELECT title FROM qti_asi_data WHERE pk1 IN (?, ?) ORDER BY pk1", s.getId(), i.getId()));
    // The item's 4.0 reaches the assessment only through section s, so the manager keeps the score
    // roll-up of the persister.
    assertEquals(Arrays.asList(4.0), column("SELECT qmd_absolutescore_max FROM qti_asi_data WHERE pk1 = ?",
                                            _assessment.getId()));
  }

  @Test
  public void persistsAQuestionBlockWhoseQuestionsReplaceTheOldOnes() throws Exception
  {
    AsiObject block = block("Block");
    // Saves the block and writes one mapping per question id, in list order.
    _manager.persistQuestionBlock(block, Arrays.asList(_q1, _q2), null);
    assertEquals(ids(Arrays.asList(block)),
                 ids(AsiObjectDbLoader.Default.getInstance().loadQuestionBlocksByCourseId(_course)));
    assertEquals(keys(_q1, _q2), column(MAPPINGS, block.getId()));

    // A second call replaces the mappings: q1's row is gone rather than kept beside q2.
    _manager.persistQuestionBlock(block, Arrays.asList(_q2), null);
    assertEquals(keys(_q2), column(MAPPINGS, block.getId()));
    // A null question list leaves the block with no mappings.
    _manager.persistQuestionBlock(block, null, null);
    assertEquals(Collections.emptyList(), column(MAPPINGS, block.getId()));
  }

  @Test
  public void clonesAQuestionBlockWithMappingsOfItsOwn() throws Exception
  {
    AsiObject block = block("Block");
    _manager.persistQuestionBlock(block, Arrays.asList(_q1, _q2), null);
    Id otherCourse = StandIn.newCourseId();
    AsiObject target = section(assessment(otherCourse, "Copy", BbmdAssessmentType.TEST), "Main");

    // The copy takes its mappings from the list passed in, [q2], not from the source block, which
    // keeps q1 and q2.
    _manager.cloneQuestionBlock(block.getId(), target.getId(), otherCourse, Arrays.asList(_q2), null);
    List<AsiObject> copies = AsiObjectDbLoader.Default.getInstance().loadQuestionBlocksByCourseId(otherCourse);
    assertEquals(1, copies.size());
    assertEquals(target.getId(), copies.get(0).getContainerId());
    assertEquals("Block", copies.get(0).getTitle());
    assertEquals(keys(_q2), column(MAPPINGS, copies.get(0).getId()));
    assertEquals(keys(_q1, _q2), column(MAPPINGS, block.getId()));
  }

  @Test
  public void aFailureAfterTheFirstWriteLeavesNothingBehind() throws Exception
  {
    IllegalStateException failure = new IllegalStateException("second question");
    // size() is 2 and get(0) returns q1, so the manager has saved the block and mapped it to q1
    // before get(1) throws.
    List<Id> failing = new AbstractList<Id>()
    {
      public Id get(int index)
      {
        if (index == 1)
        {
          // The same instance is thrown each time, so assertSame proves the manager lets the
          // original exception through unwrapped.
          throw failure;
        }
        return _q1;
      }

      public int size()
      {
        return 2;
      }
    };

    AsiObject block = block("Failed block");
    try
    {
      _manager.persistQuestionBlock(block, failing, null);
      fail();
    }
    catch (IllegalStateException e)
    {
      assertSame(failure, e);
    }
    // neither the block nor its mapping to q1, both written before the failure, is kept
    assertEquals(Collections.emptyList(), column("SELECT pk1 FROM qti_asi_data WHERE pk1 = ?", block.getId()));
    // Setup wrote no mappings, so any row for q1 here could only come from the failed call.
    assertEquals(Collections.emptyList(), column("SELECT pk1 FROM qti_block_mapping WHERE question_pk1 = ?", _q1));

    // This block maps only q2, so a q1 mapping found after the failed clone could only come from
    // the clone.
    AsiObject saved = block("Block");
    _manager.persistQuestionBlock(saved, Arrays.asList(_q2), null);
    Id otherCourse = StandIn.newCourseId();
    AsiObject target = section(assessment(otherCourse, "Copy", BbmdAssessmentType.TEST), "Main");
    try
    {
      _manager.cloneQuestionBlock(saved.getId(), target.getId(), otherCourse, failing, null);
      fail();
    }
    catch (IllegalStateException e)
    {
      assertSame(failure, e);
    }
    // The target has no child, so the copied block written before the failure was removed too.
    assertEquals(Collections.emptyList(), column("SELECT pk1 FROM qti_asi_data WHERE parent_pk1 = ?", target.getId()));
    assertEquals(Collections.emptyList(), column("SELECT pk1 FROM qti_block_mapping WHERE question_pk1 = ?", _q1));
  }

  /**
   * Returns an unsaved QUESTION_BLOCK section under the test assessment; callers persist it
   * through the manager.
   */
  private AsiObject block(String title)
  {
    AsiObject block = build(new Section(), title, _course, _assessment.getId());
    block.getMetadata().setBbmdSectionType(BbmdSectionType.QUESTION_BLOCK);
    return block;
  }
}
