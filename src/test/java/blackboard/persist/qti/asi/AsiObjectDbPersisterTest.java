/*
 * Exercises AsiObjectDbPersister and checks its writes by reading qti_asi_data through
 * AsiRows.column and AsiObjectDbLoader. Before each test a new course gets an assessment holding
 * one section, so each test starts from its own rows and filters by course or by key. The tests
 * cover persisting new and changed items, with the score totals and modified dates of their
 * parents following; deleting by id and by IMS identifier; repositioning among siblings; cloning
 * into another course; and clearing keywords after an upgrade.
 */
package blackboard.persist.qti.asi;

import static blackboard.persist.qti.asi.AsiRows.assessment;
import static blackboard.persist.qti.asi.AsiRows.build;
import static blackboard.persist.qti.asi.AsiRows.column;
import static blackboard.persist.qti.asi.AsiRows.ids;
import static blackboard.persist.qti.asi.AsiRows.item;
import static blackboard.persist.qti.asi.AsiRows.keys;
import static blackboard.persist.qti.asi.AsiRows.save;
import static blackboard.persist.qti.asi.AsiRows.section;
import static blackboard.persist.qti.asi.AsiRows.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import blackboard.StandIn;
import blackboard.data.qti.asi.AsiMetadata.BbmdAssessmentType;
import blackboard.data.qti.asi.AsiMetadata.BbmdQuestionType;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.item.Item;
import blackboard.persist.Id;
import blackboard.util.ImsResourceIdentifier;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AsiObjectDbPersisterTest
{
  /**
   * Lists every row key of one course in key order, so comparing it with keys(...) assumes keys
   * grow in the order rows were saved.
   */
  private static final String ROWS = "SELECT pk1 FROM qti_asi_data WHERE crsmain_pk1 = ? ORDER BY pk1";
  private static final BbmdQuestionType MC = BbmdQuestionType.MULTIPLE_CHOICE;
  private AsiObjectDbPersister _persister;
  private AsiObjectDbLoader _loader;
  private Id _course;
  private AsiObject _assessment;
  private AsiObject _section;

  @BeforeClass
  public static void startStandIn() throws Exception
  {
    StandIn.start();
  }

  /**
   * Runs before every test, so the persister, loader, course and the assessment > section pair are
   * rebuilt each time.
   */
  @Before
  public void storeAnAssessmentWithASection() throws Exception
  {
    _persister = AsiObjectDbPersister.Default.getInstance();
    _loader = AsiObjectDbLoader.Default.getInstance();
    _course = StandIn.newCourseId();
    _assessment = assessment(_course, "Test", BbmdAssessmentType.TEST);
    _section = section(_assessment, "Main");
  }

  @Test
  public void persistsNewAndChangedRowsAndTheParentsFollow() throws Exception
  {
    // i1 is built and persisted directly rather than through item(), so it has no question type
    // set; i2 goes through item() with MULTIPLE_CHOICE.
    AsiObject i1 = build(new Item(), "i1", _course, _section.getId());
    i1.getMetadata().setQmdAbsoluteScoreMax(5f);
    _persister.persist(i1);
    AsiObject i2 = item(_section, "i2", MC);
    i2.getMetadata().setQmdAbsoluteScoreMax(3f);
    _persister.persist(i2);

    // 5 + 3 = 8: the section and the assessment each carry the sum of their items' maximum scores,
    // listed assessment first because its key is lower.
    assertEquals(Arrays.asList(8.0, 8.0), scores());
    // dates() has no ORDER BY, so comparing against three copies of i2's own date works in any row
    // order; it passes only if saving i2 wrote one timestamp to the item, the section and the
    // assessment.
    assertEquals(Collections.nCopies(3, date(i2)), dates(i2));

    // Persisting an object that already has an id updates its row: the section still lists two
    // items in key order and the new title reads back.
    i1.setTitle("i1 changed");
    i1.getMetadata().setQmdAbsoluteScoreMax(10f);
    _persister.persist(i1);
    assertEquals(Arrays.asList(i1.getId(), i2.getId()), ids(_loader.loadItemsByContainerId(_section.getId())));
    assertEquals("i1 changed", _loader.loadItemById(i1.getId()).getTitle());
    // Raising i1 from 5 to 10 lifts both parent totals by 5, from 8 to 13.
    assertEquals(Arrays.asList(13.0, 13.0), scores());
    assertEquals(Collections.nCopies(3, date(i1)), dates(i1));
  }

  @Test
  public void deletesARowWithItsDescendantsOrTheRowsOfAnImsId() throws Exception
  {
    // Sub is a second-level section holding i1, while keep sits directly under _section and must
    // survive the delete.
    AsiObject sub = section(_section, "Sub");
    AsiObject i1 = item(sub, "i1", MC);
    AsiObject keep = item(_section, "keep", MC);
    // These rows point at the subtree from other tables, so the test checks that deleteById also
    // clears category and block-mapping rows.
    update("INSERT INTO item_category (category_pk1, qti_asi_data_pk1) VALUES (1, ?)", i1.getId());
    update("INSERT INTO qti_block_mapping (question_block_pk1, question_pk1) VALUES (?, ?)", sub.getId(), i1.getId());

    // Deleting Sub is expected to take its descendant i1 along with it.
    _persister.deleteById(sub.getId());
    assertEquals(keys(_assessment.getId(), _section.getId(), keep.getId()), column(ROWS, _course));
    // The count is compared as a long value, hence 0L.
    assertEquals(0L, column("SELECT COUNT(*) FROM item_category WHERE qti_asi_data_pk1 = ?", i1.getId()).get(0));
    assertEquals(0L, column("SELECT COUNT(*) FROM qti_block_mapping WHERE question_block_pk1 = ?", sub.getId()).get(0));

    // twin shares keep's IMS identifier but sits directly under the assessment, so deleting by
    // identifier must reach both rows whatever their parents.
    AsiObject twin = build(new Item(), "keep", _course, _assessment.getId());
    twin.setPlirId(keep.getPlirId());
    save(twin);
    _persister.deleteByImsResourceId(new ImsResourceIdentifier(keep.getPlirId()));
    // Only the assessment and the section remain, so both rows with that identifier were removed.
    assertEquals(keys(_assessment.getId(), _section.getId()), column(ROWS, _course));
  }

  @Test
  public void repositionsARowAmongItsSiblings() throws Exception
  {
    // The three items take positions 0, 1 and 2 in the order they are saved.
    Id i0 = item(_section, "i0", MC).getId();
    Id i1 = item(_section, "i1", MC).getId();
    Id i2 = item(_section, "i2", MC).getId();

    // Moving i2 to index 0 shifts i0 and i1 down one place each.
    _persister.reposition(i2, 0);
    assertEquals(Arrays.asList(i2, i0, i1), ids(_loader.loadItemsByContainerId(_section.getId())));
    // An index past the end, 99 here, puts i2 last instead of failing.
    _persister.reposition(i2, 99);
    assertEquals(Arrays.asList(i0, i1, i2), ids(_loader.loadItemsByContainerId(_section.getId())));
    // [i0, i1, i2] with i0 moved to index 1 gives [i1, i0, i2].
    _persister.reposition(i0, 1);
    // After three moves the stored positions are still exactly 0, 1, 2, with no gaps or repeats.
    assertEquals(Arrays.asList(0, 1, 2), column("SELECT position FROM qti_asi_data WHERE parent_pk1 = ? "
                                                + "ORDER BY position", _section.getId()));
    assertEquals(Arrays.asList(i1, i0, i2), ids(_loader.loadItemsByContainerId(_section.getId())));
  }

  @Test
  public void clonesASubtreeUnderAnotherParentOfAnotherCourse() throws Exception
  {
    Id i1 = item(_section, "i1", MC).getId();
    // The target assessment lies in another course, so the clone must rewrite the course id as
    // well as the parent.
    Id otherCourse = StandIn.newCourseId();
    AsiObject target = assessment(otherCourse, "Target", BbmdAssessmentType.TEST);
    // This listing of the still-empty target runs before the clone, so the later listing of the
    // same container checks that a result read earlier does not hide the copy.
    assertEquals(Collections.emptyList(), _loader.loadAsiObjectsByContainerId(target.getId()));

    // clone returns the id of the new copy of the section.
    Id copy = _persister.clone(_section.getId(), target.getId(), otherCourse);
    AsiObject copied = _loader.loadSectionById(copy).getAsiWrapper();
    assertEquals("Main", copied.getTitle());
    assertEquals(target.getId(), copied.getContainerId());
    // the target's date moves, so the caching loader lists the copy
    assertEquals(Arrays.asList(copy), ids(_loader.loadAsiObjectsByContainerId(target.getId())));
    assertEquals(otherCourse, copied.getCourseId());
    List<Item> items = _loader.loadItemsByContainerId(copy);
    assertEquals(1, items.size());
    assertEquals("i1", items.get(0).getTitle());
    assertEquals(otherCourse, items.get(0).getAsiWrapper().getCourseId());
    // Copied items get a modified date of their own.
    assertNotNull(items.get(0).getMetadata().getDateModified());
    // The source section still holds only its original item.
    assertEquals(Arrays.asList(i1), ids(_loader.loadItemsByContainerId(_section.getId())));
  }

  @Test
  public void clearsTheKeywordsOfTheUpgradedItemsOfACourse() throws Exception
  {
    // The three items are saved in this order, so their keys rise as upgraded < last < later, all
    // above the assessment's key.
    AsiObject upgraded = keywords(build(new Item(), "upgraded", _course, _section.getId()));
    AsiObject last = keywords(build(new Item(), "last", _course, _section.getId()));
    AsiObject later = keywords(build(new Item(), "later", _course, _section.getId()));
    // Saving the already stored assessment again updates its row with keywords.
    keywords(_assessment);
    // An item of another course, with no parent, checks that clearing keeps to the given course.
    AsiObject otherCourse = keywords(build(new Item(), "other", StandIn.newCourseId(), Id.UNSET_ID));

    // Items of the course with keys up to and including last.getId() lose their keywords; later,
    // whose key is higher, keeps them, and so does the assessment though its key is lower.
    _persister.clearKeyWordsAfterUpgrade(_course, last.getId());
    // in the order of the keys: the assessment, upgraded, last, later, the other course's item
    assertEquals(Arrays.asList("k", null, null, "k", "k"),
                 column("SELECT bbmd_keywords FROM qti_asi_data WHERE pk1 IN (?, ?, ?, ?, ?) ORDER BY pk1",
                        _assessment.getId(), upgraded.getId(), last.getId(), later.getId(), otherCourse.getId()));
  }

  /**
   * Sets keywords to "k" and persists, which inserts a new object or updates a stored one.
   */
  private static AsiObject keywords(AsiObject o) throws Exception
  {
    o.getMetadata().setBbmdKeywords("k");
    return save(o);
  }

  /**
   * Returns the assessment's then the section's maximum score, since the assessment was saved
   * first.
   */
  private List<Object> scores() throws Exception
  {
    return column("SELECT qmd_absolutescore_max FROM qti_asi_data WHERE pk1 IN (?, ?) ORDER BY pk1",
                  _assessment.getId(), _section.getId());
  }

  /**
   * Unordered on purpose: callers compare against identical values, so row order does not matter.
   */
  private List<Object> dates(AsiObject o) throws Exception
  {
    return column("SELECT bbmd_date_modified FROM qti_asi_data WHERE pk1 IN (?, ?, ?)",
                  _assessment.getId(), _section.getId(), o.getId());
  }

  private static Object date(AsiObject o) throws Exception
  {
    return column("SELECT bbmd_date_modified FROM qti_asi_data WHERE pk1 = ?", o.getId()).get(0);
  }
}
