/*
 * Tests the read side of the ASI object store against the StandIn database. Each test starts from
 * a new course holding a test assessment with one section and one multiple-choice item, built
 * through the AsiRows helpers, and then adds the rows it needs. The assertions cover lookups by
 * id, IMS resource id and descendant, and single loads that reject rows of another type. They also
 * cover course listings filtered by type, date and use, and container contents in position order.
 * Depth-limited subtrees, random pool picks, searches by ancestors, categories and types, and
 * criteria counts are checked too. Local helpers pad search arguments, set positions and link
 * categories to items.
 */
package blackboard.persist.qti.asi;

import static blackboard.StandIn.assertKeyNotFound;
import static blackboard.persist.qti.asi.AsiRows.assessment;
import static blackboard.persist.qti.asi.AsiRows.build;
import static blackboard.persist.qti.asi.AsiRows.ids;
import static blackboard.persist.qti.asi.AsiRows.item;
import static blackboard.persist.qti.asi.AsiRows.save;
import static blackboard.persist.qti.asi.AsiRows.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.StandIn;
import blackboard.data.category.Category;
import blackboard.data.category.Category.CategoryType;
import blackboard.data.category.ItemCategory;
import blackboard.data.qti.asi.AsiMetadata.BbmdAssessmentType;
import blackboard.data.qti.asi.AsiMetadata.BbmdQuestionType;
import blackboard.data.qti.asi.AsiMetadata.BbmdSectionType;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.item.Item;
import blackboard.data.qti.asi.section.Section;
import blackboard.persist.Id;
import blackboard.persist.category.CategoryDbPersister;
import blackboard.persist.category.ItemCategoryDbPersister;
import blackboard.persist.qti.asi.criteria.CourseIdCriterion;
import blackboard.persist.qti.asi.criteria.MetadataCriterion;
import blackboard.persist.qti.asi.criteria.SelectionCriteria;
import blackboard.util.ImsResourceIdentifier;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AsiObjectDbLoaderTest
{
  private static final BbmdQuestionType MC = BbmdQuestionType.MULTIPLE_CHOICE;
  private static final BbmdQuestionType TF = BbmdQuestionType.TRUE_FALSE;
  private static final BbmdQuestionType ESSAY = BbmdQuestionType.ESSAY;
  private AsiObjectDbLoader _loader;
  private Id _course;
  private AsiObject _a;
  private AsiObject _s;
  private AsiObject _i;

  @BeforeClass
  public static void startStandIn() throws Exception
  {
    StandIn.start();
  }

  @Before
  public void storeATestWithASectionAndAnItem() throws Exception
  {
    // A new course per test keeps listings by course free of rows left by other tests.
    _loader = AsiObjectDbLoader.Default.getInstance();
    _course = StandIn.newCourseId();
    _a = assessment(_course, "Test", BbmdAssessmentType.TEST);
    _s = section(_a, "Part A");
    _i = item(_s, "2+2?", MC);
  }

  @Test
  public void loadsATreeBackByIdImsIdAndDescendant() throws Exception
  {
    assertEquals("Test", _loader.loadAssessmentById(_a.getId()).getTitle());
    assertEquals(ids(Arrays.asList(_s)), ids(_loader.loadSectionsByContainerId(_a.getId())));
    Item loaded = _loader.loadItemsByContainerId(_s.getId()).get(0);
    assertEquals("2+2?", loaded.getTitle());
    assertEquals(MC, loaded.getMetadata().getBbmdQuestionType());
    // The item's section sits under _a, so the assessment found for the item two levels down must
    // be _a.
    assertEquals(_a.getId(), _loader.loadAssessmentByDescendantId(_i.getId()).getAsiWrapper().getId());
    // Each object's plir id, wrapped as an ImsResourceIdentifier, must find that same object
    // again.
    assertEquals(_a.getId(), _loader.loadAssessmentByImsResourceId(new ImsResourceIdentifier(_a.getPlirId()))
        .getAsiWrapper().getId());
    assertEquals(_s.getId(), _loader.loadSectionByImsResourceId(new ImsResourceIdentifier(_s.getPlirId()))
        .getAsiWrapper().getId());
    assertEquals("2+2?", _loader.loadItemByImsResourceId(new ImsResourceIdentifier(_i.getPlirId())).getTitle());
  }

  @Test
  public void singleLoadsFindOnlyARowOfTheirOwnType() throws Exception
  {
    assertKeyNotFound(() -> _loader.loadAssessmentById(Id.generateId(AsiObject.DATA_TYPE, Integer.MAX_VALUE)));
    // The item's id loaded as a section, or the section's id loaded as an item, fails: each single
    // load matches the row's type as well as its id.
    assertKeyNotFound(() -> _loader.loadSectionById(_i.getId()));
    assertKeyNotFound(() -> _loader.loadItemById(_s.getId()));
    // A section's IMS id is likewise refused by the item lookup.
    assertKeyNotFound(() -> _loader.loadItemByImsResourceId(new ImsResourceIdentifier(_s.getPlirId())));
    // the descendant's own row is not above it
    assertKeyNotFound(() -> _loader.loadAssessmentByDescendantId(_a.getId()));
  }

  @Test
  public void listsAssessmentsByCourseTypeDateAndUse() throws Exception
  {
    // unused has no children, unlike _a which holds a section, and survey differs by type; the
    // assessment in the other course must never appear.
    AsiObject unused = assessment(_course, "Unused", BbmdAssessmentType.TEST);
    AsiObject survey = assessment(_course, "Survey", BbmdAssessmentType.SURVEY);
    assessment(StandIn.newCourseId(), "Other course", BbmdAssessmentType.TEST);

    assertEquals(set(_a.getId(), unused.getId(), survey.getId()),
                 new HashSet<Id>(ids(_loader.loadAssessmentsByCourseId(_course))));
    // A null date applies no date filter, and the TEST list comes back with _a before unused.
    assertEquals(Arrays.asList(_a.getId(), unused.getId()),
                 ids(_loader.loadAssessmentsByCourseIdAndType(_course, BbmdAssessmentType.TEST, null)));
    assertEquals(set(survey.getId()), _loader.loadAssessmentIdsByCourseIdAndType(_course, BbmdAssessmentType.SURVEY));
    // only assessments without children are unused
    assertEquals(Arrays.asList(unused.getId()),
                 ids(_loader.loadUnusedAssessmentsByCourseIdAndType(_course, BbmdAssessmentType.TEST)));

    // only assessments modified strictly after the date
    Calendar modified = _loader.loadAssessmentById(unused.getId()).getMetadata().getDateModified();
    assertEquals(Collections.emptyList(),
                 _loader.loadAssessmentsByCourseIdAndType(_course, BbmdAssessmentType.TEST, modified));
    // One millisecond earlier, the date lies strictly before unused's modification, so unused is
    // listed; _a's date is not after it, so it is left out.
    modified.add(Calendar.MILLISECOND, -1);
    assertEquals(Arrays.asList(unused.getId()),
                 ids(_loader.loadAssessmentsByCourseIdAndType(_course, BbmdAssessmentType.TEST, modified)));
  }

  @Test
  public void listsTheContentsOfAContainerInPositionOrder() throws Exception
  {
    // i1 gets position 2 and sub position 1, and the expected order below puts _i ahead of both.
    AsiObject i1 = at(2, build(new Item(), "i1", _course, _s.getId()));
    AsiObject sub = at(1, build(new Section(), "sub", _course, _s.getId()));
    // The deeper item sits under sub, so it must not appear among _s's direct contents.
    item(sub, "deeper", MC);

    // Items and sections are listed separately, each in position order, while
    // loadAsiObjectsByContainerId interleaves both by position.
    assertEquals(Arrays.asList(_i.getId(), i1.getId()), ids(_loader.loadItemsByContainerId(_s.getId())));
    assertEquals(Arrays.asList(sub.getId()), ids(_loader.loadSectionsByContainerId(_s.getId())));
    assertEquals(set(sub.getId()), _loader.loadSectionsIdsByContainerId(_s.getId()));
    assertEquals(Arrays.asList(_i.getId(), sub.getId(), i1.getId()),
                 ids(_loader.loadAsiObjectsByContainerId(_s.getId())));
  }

  @Test
  public void loadsAnAncestorWithItsDescendantsToADepth() throws Exception
  {
    // Depth 0 gives only the ancestor itself, each further level adds one generation, and
    // Integer.MAX_VALUE reaches the whole tree.
    assertEquals(Arrays.asList(_a.getId()), ids(_loader.loadAsiObjectsByAncestorIdToDepth(_a.getId(), 0)));
    assertEquals(Arrays.asList(_a.getId(), _s.getId()),
                 ids(_loader.loadAsiObjectsByAncestorIdToDepth(_a.getId(), 1)));
    assertEquals(Arrays.asList(_a.getId(), _s.getId(), _i.getId()),
                 ids(_loader.loadAsiObjectsByAncestorIdToDepth(_a.getId(), Integer.MAX_VALUE)));
    // Starting at the section, depth 1 already reaches its item.
    assertEquals(Arrays.asList(_s.getId(), _i.getId()),
                 ids(_loader.loadAsiObjectsByAncestorIdToDepth(_s.getId(), 1)));
  }

  @Test
  public void picksRandomQuestionsOfTheTypesUpToTheNumber() throws Exception
  {
    AsiObject pool = assessment(_course, "Pool", BbmdAssessmentType.POOL);
    AsiObject s = section(pool, "Questions");
    Set<Id> mcs = set(item(s, "mc1", MC).getId(), item(s, "mc2", MC).getId(), item(s, "mc3", MC).getId());
    Id tf = item(s, "tf", TF).getId();
    Id essay = item(s, "essay", ESSAY).getId();

    // Asking for 2 of the three multiple-choice questions returns exactly two, each one of those
    // three.
    List<AsiObject> picked =
      _loader.loadRandomQuestionAsiObjectsFromPool(pool.getId(), 2, new BbmdQuestionType[] { MC });
    assertEquals(2, picked.size());
    assertTrue(mcs.containsAll(ids(picked)));
    // A count of 0 returns every question of the given types, here the true/false and essay items.
    assertEquals(set(tf, essay), new HashSet<Id>(ids(
      _loader.loadRandomQuestionAsiObjectsFromPool(pool.getId(), 0, new BbmdQuestionType[] { TF, ESSAY }))));
    Set<Id> all = set(tf, essay);
    all.addAll(mcs);
    // A count of 10 exceeds the five questions, and null types match every type, so all five come
    // back, each once.
    List<AsiObject> every = _loader.loadRandomQuestionAsiObjectsFromPool(pool.getId(), 10, null);
    assertEquals(5, every.size());
    assertEquals(all, new HashSet<Id>(ids(every)));
  }

  @Test
  public void searchesItemIdsBelowAncestorsByCategoriesAndTypes() throws Exception
  {
    AsiObject p1 = assessment(_course, "Pool 1", BbmdAssessmentType.POOL);
    AsiObject p2 = assessment(_course, "Pool 2", BbmdAssessmentType.POOL);
    AsiObject s1 = section(p1, "S1");
    Id mc1 = item(s1, "mc1", MC).getId();
    Id tf1 = item(s1, "tf1", TF).getId();
    Id mc2 = item(section(p2, "S2"), "mc2", MC).getId();
    // mc3 lies under a pool outside the searched ancestors, so no search below matches it.
    item(section(assessment(_course, "Elsewhere", BbmdAssessmentType.POOL), "S3"), "mc3", MC);
    // hard tags mc1 and tf1; topic tags tf1 and mc2.
    Id hard = category(_course, CategoryType.LEVEL_OF_DIFFICULTY, mc1, tf1);
    Id topic = category(_course, CategoryType.TOPIC, tf1, mc2);
    List<Id> pools = Arrays.asList(p1.getId(), p2.getId());

    // A null type list applies no type filter, so every item below p1 is found.
    assertEquals(set(mc1, tf1), search(Arrays.asList(p1.getId()), null));
    assertEquals(set(mc1, mc2), search(pools, Arrays.asList(MC)));
    assertEquals(set(mc1, tf1, mc2), search(pools, Arrays.asList(MC, TF)));
    // each list of categories (categories, topics, levels of difficulty, keywords) is a condition of its own
    assertEquals(set(tf1), search(pools, null, Arrays.asList(hard), Arrays.asList(topic)));
    // hard in the third list together with the MC type leaves only mc1.
    assertEquals(set(mc1), search(pools, Arrays.asList(MC), null, null, Arrays.asList(hard)));
    // topic in the fourth list alone matches tf1 and mc2.
    assertEquals(set(tf1, mc2), search(pools, null, null, null, null, Arrays.asList(topic)));

    // without ancestors nothing is found, and nothing is asked of the database
    Connection closed = StandIn.connect();
    closed.close();
    assertEquals(Collections.emptySet(), _loader.loadIdsFromSearch(new ArrayList<Id>(), Arrays.asList(MC),
        Arrays.asList(hard), null, null, null, closed));
    assertEquals(Collections.emptySet(), _loader.loadIdsFromSearch(null, null, null, null, null, null, closed));
  }

  @Test
  public void countsByCriteriaAndListsTheQuestionBlocksOfACourse() throws Exception
  {
    item(_s, "q2", TF);
    // block hangs directly off the assessment and is marked as a question block, so it is the only
    // row loadQuestionBlocksByCourseId returns.
    AsiObject block = build(new Section(), "Block", _course, _a.getId());
    block.getMetadata().setBbmdSectionType(BbmdSectionType.QUESTION_BLOCK);
    save(block);

    SelectionCriteria all = new SelectionCriteria();
    all.setParameterCriterion(new CourseIdCriterion(_course));
    // Five rows belong to the course: the assessment, its two sections (Part A and the block) and
    // the two items.
    assertEquals(5, _loader.loadAsiObjectCountByCriteria(all));
    // An equality on bbmd_questiontype narrows the count to the one true/false item.
    all.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_questiontype", TF));
    assertEquals(1, _loader.loadAsiObjectCountByCriteria(all));

    // operators are words too, and the null tests take no value
    SelectionCriteria tests = new SelectionCriteria();
    tests.setParameterCriterion(new CourseIdCriterion(_course));
    tests.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.IS_NOT_NULL, "Title", null));
    tests.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.LIKE, "Title", "Te%"));
    // Only the assessment's title, "Test", is non-null and starts with "Te"; the others are "Part
    // A", "2+2?", "q2" and "Block".
    assertEquals(1, _loader.loadAsiObjectCountByCriteria(tests));

    assertEquals(Arrays.asList(block.getId()), ids(_loader.loadQuestionBlocksByCourseId(_course)));
  }

  @SafeVarargs
  private final Set<Id> search(List<Id> ancestors, List<BbmdQuestionType> types, List<Id>... categoryLists)
    throws Exception
  {
    // The varargs fill the four category lists in order and missing trailing ones become null;
    // more than four would give nCopies a negative count and throw. A null connection is passed
    // through.
    List<List<Id>> lists = new ArrayList<List<Id>>(Arrays.asList(categoryLists));
    lists.addAll(Collections.nCopies(4 - categoryLists.length, (List<Id>) null));
    return _loader.loadIdsFromSearch(ancestors, types, lists.get(0), lists.get(1), lists.get(2), lists.get(3), null);
  }

  private static AsiObject at(int position, AsiObject o) throws Exception
  {
    // The position is set before saving so the stored row carries it.
    o.setPosition(position);
    return save(o);
  }

  private static Id category(Id course, CategoryType type, Id... items) throws Exception
  {
    Category category = new Category();
    category.setTitle(type + " of " + course);
    category.setType(type);
    category.setCourseId(course);
    // The category is persisted before the links so that getId has a value to put in each
    // ItemCategory.
    CategoryDbPersister.Default.getInstance().persist(category);
    for (Id item : items)
    {
      ItemCategory link = new ItemCategory();
      link.setCategoryId(category.getId());
      link.setQuestionId(item);
      ItemCategoryDbPersister.Default.getInstance().persist(link);
    }
    return category.getId();
  }

  @SafeVarargs
  private static <T> Set<T> set(T... values)
  {
    return new HashSet<T>(Arrays.asList(values));
  }
}
