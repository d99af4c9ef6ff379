/*
 * Tests QtiBlockMappingDAO, which links question-block sections to the questions they draw from.
 * Each test builds its own course and trees with StandIn.storeAsi and writes mappings through the
 * DAO's persist. Mappings are compared as "block>question" key strings from pairs and pair, so a
 * list assertion checks content and order at once. The tests cover loads by block and by question,
 * counts, resolving a block to its top assessment through nested sections, the course-scoped check
 * of whether blocks use an assessment's questions, rejection of bad ids, and deletion by block.
 */
package blackboard.persist.qti.asi.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.StandIn;
import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.data.qti.asi.item.Item;
import blackboard.data.qti.asi.section.Section;
import blackboard.persist.Id;
import blackboard.persist.qti.asi.QtiBlockMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class QtiBlockMappingDAOTest
{
  @BeforeClass
  public static void startStandIn() throws Exception
  {
    StandIn.start();
  }

  /**
   * These three helpers differ only in the element and ASI type they store; the parent id decides
   * where in the tree the row lands.
   */
  private static Id assessment(Id courseId) throws Exception
  {
    return StandIn.storeAsi(new Assessment(), AsiMetadata.BbmdAsiType.ASSESSMENT, courseId, Id.UNSET_ID);
  }

  private static Id section(Id courseId, Id parentId) throws Exception
  {
    return StandIn.storeAsi(new Section(), AsiMetadata.BbmdAsiType.SECTION, courseId, parentId);
  }

  private static Id item(Id courseId, Id parentId) throws Exception
  {
    return StandIn.storeAsi(new Item(), AsiMetadata.BbmdAsiType.ITEM, courseId, parentId);
  }

  /**
   * Persists one mapping row and returns it.
   */
  private static QtiBlockMapping map(Id blockId, Id questionId) throws Exception
  {
    QtiBlockMapping mapping = new QtiBlockMapping();
    mapping.setQuestionBlockId(blockId);
    mapping.setQuestionId(questionId);
    QtiBlockMappingDAO.get().persist(mapping);
    return mapping;
  }

  /**
   * Turns each mapping into "blockKey>questionKey" in list order; block key 7 with question key 3
   * gives "7>3".
   */
  private static List<String> pairs(List<QtiBlockMapping> mappings)
  {
    List<String> pairs = new ArrayList<String>();
    for (QtiBlockMapping m : mappings)
    {
      pairs.add(m.getQuestionBlockId().getKey() + ">" + m.getQuestionId().getKey());
    }
    return pairs;
  }

  private static String pair(Id blockId, Id questionId)
  {
    return blockId.getKey() + ">" + questionId.getKey();
  }

  /** A block of an assessment draws a question of a pool: every load sees the mapping. */
  @Test
  public void blockMappingRoundTrip() throws Exception
  {
    Id course = StandIn.newCourseId();
    Id pool = assessment(course);
    Id question = item(course, pool);
    Id test = assessment(course);
    // The block sits two levels below the test assessment: test > section > block.
    Id block = section(course, section(course, test));
    map(block, question);

    QtiBlockMappingDAO dao = QtiBlockMappingDAO.get();
    assertEquals(Arrays.asList(pair(block, question)), pairs(dao.loadAllByQuestionBlock(block)));
    assertEquals(Arrays.asList(pair(block, question)), pairs(dao.loadQuestionBlocksByQuestionId(question)));
    assertEquals(1, dao.loadCountByQuestionId(question));
    // The block is resolved up to its top assessment, test, not to the pool that holds the
    // question.
    assertEquals(Arrays.asList(test), dao.loadAssessmentIdsByQuestionId(question));
    assertTrue(dao.doesBlocksUseQuestionsFromAssessmentId(pool, course));
  }

  /** Each mapping yields its assessment, whether the block lies in a section or a sub-section. */
  @Test
  public void assessmentIdsOneRowPerMapping() throws Exception
  {
    Id course = StandIn.newCourseId();
    Id pool = assessment(course);
    Id question = item(course, pool);
    Id test = assessment(course);
    Id main = section(course, test);
    Id shallowBlock = section(course, main);
    // deepBlock is one level deeper than shallowBlock, yet both are expected to resolve to test.
    Id deepBlock = section(course, section(course, main));
    Id other = assessment(course);
    Id otherBlock = section(course, section(course, other));
    map(shallowBlock, question);
    map(deepBlock, question);
    map(otherBlock, question);

    List<Id> ids = new ArrayList<Id>(QtiBlockMappingDAO.get().loadAssessmentIdsByQuestionId(question));
    assertEquals(3, ids.size());
    // Two mappings under test give test twice: one id per mapping, with no de-duplication.
    assertEquals(2, ids.stream().filter(test::equals).count());
    assertTrue(ids.contains(other));
    // The returned ids carry the AsiObject data type.
    assertEquals(AsiObject.DATA_TYPE, ids.get(0).getDataType());
    assertEquals(3, QtiBlockMappingDAO.get().loadCountByQuestionId(question));
  }

  /** Only the assessment's own subtree and blocks of the given course count. */
  @Test
  public void blocksUseQuestionsFromAssessmentScope() throws Exception
  {
    Id course = StandIn.newCourseId();
    Id pool = assessment(course);
    // The question sits in a section of the pool, so the check must search the pool's whole
    // subtree, not only its direct children.
    Id question = item(course, section(course, pool));
    Id unusedPool = assessment(course);
    // unusedPool holds an item that no block maps.
    item(course, unusedPool);
    Id test = assessment(course);
    Id block = section(course, section(course, test));
    map(block, question);

    QtiBlockMappingDAO dao = QtiBlockMappingDAO.get();
    assertTrue(dao.doesBlocksUseQuestionsFromAssessmentId(pool, course));
    assertFalse(dao.doesBlocksUseQuestionsFromAssessmentId(unusedPool, course));
    // test holds the block but not the question, so it does not count.
    assertFalse(dao.doesBlocksUseQuestionsFromAssessmentId(test, course));
    // The same pool asked for a different course gives false.
    assertFalse(dao.doesBlocksUseQuestionsFromAssessmentId(pool, StandIn.newCourseId()));
  }

  @Test
  public void blocksUseQuestionsRejectsNullOrUnsetId() throws Exception
  {
    // Both a null id and UNSET_ID must be rejected before any query.
    for (Id id : new Id[] { null, Id.UNSET_ID })
    {
      try
      {
        QtiBlockMappingDAO.get().doesBlocksUseQuestionsFromAssessmentId(id, StandIn.newCourseId());
        fail("accepted " + id);
      }
      catch (IllegalArgumentException expected)
      {
        // The message joins "assessmentId=" with the id's string form, so a null id reads
        // "assessmentId=null".
        assertEquals("assessmentId=" + id, expected.getMessage());
      }
    }
  }

  /** deleteByBlockId removes the rows of that block only; counts and loads follow. */
  @Test
  public void deleteByBlockIdLeavesOtherBlocks() throws Exception
  {
    Id course = StandIn.newCourseId();
    Id pool = assessment(course);
    Id q1 = item(course, pool);
    Id q2 = item(course, pool);
    Id main = section(course, assessment(course));
    Id block = section(course, main);
    Id keptBlock = section(course, main);
    map(block, q1);
    map(block, q2);
    map(keptBlock, q1);

    QtiBlockMappingDAO dao = QtiBlockMappingDAO.get();
    assertEquals(Arrays.asList(pair(block, q1), pair(block, q2)), pairs(dao.loadAllByQuestionBlock(block)));
    // Only block's two rows go; keptBlock's mapping to q1 stays, which the next checks confirm.
    dao.deleteByBlockId(block);
    assertEquals(0, dao.loadAllByQuestionBlock(block).size());
    assertEquals(Arrays.asList(pair(keptBlock, q1)), pairs(dao.loadQuestionBlocksByQuestionId(q1)));
    assertEquals(1, dao.loadCountByQuestionId(q1));
    assertEquals(0, dao.loadCountByQuestionId(q2));
    // Deleting a block that has no mappings left is expected to finish without an exception.
    dao.deleteByBlockId(block);
  }
}
