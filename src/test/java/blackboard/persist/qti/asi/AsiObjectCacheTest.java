/*
 * Exercises the container cache behind the loader from AsiObjectDbLoader.Default against the
 * StandIn database. Each test first stores an assessment with one section and one item, then loads
 * the section's contents and changes rows with raw SQL or through the persister. The cache keeps
 * returning the same list object until the container row's bbmd_date_modified changes. Raw SQL
 * edits to a child therefore stay hidden until BUMP_DATE moves the container's date, while
 * persister writes show at once. Other tests cover a deleted container, the per-call set of
 * refreshed containers for single items, and the statistics HTML across flushing and tuning.
 */
package blackboard.persist.qti.asi;

import static blackboard.StandIn.assertKeyNotFound;
import static blackboard.persist.qti.asi.AsiRows.assessment;
import static blackboard.persist.qti.asi.AsiRows.ids;
import static blackboard.persist.qti.asi.AsiRows.item;
import static blackboard.persist.qti.asi.AsiRows.save;
import static blackboard.persist.qti.asi.AsiRows.section;
import static blackboard.persist.qti.asi.AsiRows.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import blackboard.StandIn;
import blackboard.data.qti.asi.AsiMetadata.BbmdAssessmentType;
import blackboard.data.qti.asi.AsiMetadata.BbmdQuestionType;
import blackboard.data.qti.asi.AsiObject;
import blackboard.persist.Id;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The loader the registry serves caches the contents of containers (CachingAsiObjectDbLoaderImpl
 * over QtiCache).
 */
public class AsiObjectCacheTest
{
  /**
   * Moves a row's bbmd_date_modified one second later, which makes the cached contents of that
   * container stale without touching any child row.
   */
  private static final String BUMP_DATE =
    "UPDATE qti_asi_data SET bbmd_date_modified = DATEADD(SECOND, 1, bbmd_date_modified) WHERE pk1 = ?";
  private static final BbmdQuestionType MC = BbmdQuestionType.MULTIPLE_CHOICE;
  private AsiObjectDbLoader _loader;
  private AsiObjectDbPersister _persister;
  private AsiObject _section;
  private AsiObject _item;

  @BeforeClass
  public static void startStandIn() throws Exception
  {
    StandIn.start();
  }

  @Before
  public void storeASection() throws Exception
  {
    // Each test makes a new course and section, so anything an earlier test cached belongs to
    // other containers.
    _loader = AsiObjectDbLoader.Default.getInstance();
    _persister = AsiObjectDbPersister.Default.getInstance();
    _section = section(assessment(StandIn.newCourseId(), "Test", BbmdAssessmentType.TEST), "Main");
    _item = item(_section, "i1", MC);
  }

  @Test
  public void containerContentsComeFromTheCacheUntilItsDateChanges() throws Exception
  {
    Id s = _section.getId();
    List<AsiObject> first = _loader.loadAsiObjectsByContainerId(s);
    assertEquals(Arrays.asList(_item.getId()), ids(first));
    // assertSame rather than assertEquals: a cache hit returns the very list object built by the
    // first load.
    assertSame(first, _loader.loadAsiObjectsByContainerId(s));
    // A raw SQL rename of the child leaves the container's date alone, so the stale list is still
    // served.
    update("UPDATE qti_asi_data SET title = 'renamed' WHERE pk1 = ?", _item.getId());
    assertSame(first, _loader.loadAsiObjectsByContainerId(s));

    update(BUMP_DATE, s);
    // Once the date has moved, the contents are loaded again into a new list that sees the SQL
    // rename.
    List<AsiObject> second = _loader.loadAsiObjectsByContainerId(s);
    assertNotSame(first, second);
    assertEquals("renamed", second.get(0).getTitle());

    // every write of the persister under the container changes its date
    _item.setTitle("changed");
    save(_item);
    assertEquals("changed", _loader.loadAsiObjectsByContainerId(s).get(0).getTitle());
    Id i2 = item(_section, "i2", MC).getId();
    assertEquals(Arrays.asList(_item.getId(), i2), ids(_loader.loadAsiObjectsByContainerId(s)));
    // Moving i2 to position 0 puts it ahead of the original item.
    _persister.reposition(i2, 0);
    assertEquals(Arrays.asList(i2, _item.getId()), ids(_loader.loadAsiObjectsByContainerId(s)));
    _persister.deleteById(i2);
    assertEquals(Arrays.asList(_item.getId()), ids(_loader.loadAsiObjectsByContainerId(s)));
  }

  @Test
  public void cachedItemsAreCheckedOncePerSetOfRefreshedContainers() throws Exception
  {
    Id i1 = _item.getId();
    // refreshed collects the ids of containers already checked; an item whose container is in the
    // set is served from the cache without checking the date again.
    Set<Id> refreshed = new HashSet<Id>();
    assertEquals("i1", _loader.loadCachedItemById(i1, null, refreshed).getAsiWrapper().getTitle());
    update("UPDATE qti_asi_data SET title = 'renamed' WHERE pk1 = ?", i1);
    // The section is now in refreshed, so the SQL rename stays hidden; the assertion below shows
    // the section id was recorded.
    assertEquals("i1", _loader.loadCachedItemById(i1, null, refreshed).getAsiWrapper().getTitle());
    assertEquals(Collections.singleton(_section.getId()), refreshed);
    // loadItemById returns the renamed title, unlike the cached load above.
    assertEquals("renamed", _loader.loadItemById(i1).getAsiWrapper().getTitle());

    update(BUMP_DATE, _section.getId());
    // Even after the date bump, the same refreshed set keeps the old item; only a fresh empty set
    // makes the loader check the container again and reload.
    assertEquals("i1", _loader.loadCachedItemById(i1, null, refreshed).getAsiWrapper().getTitle());
    assertEquals("renamed", _loader.loadCachedItemById(i1, null, new HashSet<Id>()).getAsiWrapper().getTitle());

    // An id with no row fails with key-not-found rather than returning null.
    assertKeyNotFound(() -> _loader.loadCachedItemById(Id.generateId(AsiObject.DATA_TYPE, Integer.MAX_VALUE), null, refreshed));
  }

  @Test
  public void aContainerWithoutARowIsEmptyEachTime() throws Exception
  {
    Id s = _section.getId();
    _loader.loadAsiObjectsByContainerId(s);
    // Once the section's row is gone, the earlier cached contents are not returned: each load
    // gives an empty list.
    _persister.deleteById(s);
    assertEquals(Collections.emptyList(), _loader.loadAsiObjectsByContainerId(s));
    assertEquals(Collections.emptyList(), _loader.loadAsiObjectsByContainerId(s));
  }

  @Test
  public void statisticsCountWhatTheCacheHoldsUntilItIsFlushed() throws Exception
  {
    item(_section, "i2", MC);
    // Flushing clears both the cached container and question counts and the hit and miss counters.
    _loader.flushCache();
    assertStatistics("Containers: 0", "Questions: 0", "Hits:0", "Misses:0");
    List<AsiObject> first = _loader.loadAsiObjectsByContainerId(_section.getId());
    _loader.loadAsiObjectsByContainerId(_section.getId());
    // The first load is a miss that caches one container holding two questions, and the second is
    // a hit; 200 is the maximum shown with no tuning applied.
    assertStatistics("Maximum Cache Size: 200", "Containers: 1", "Questions: 2", "Hits:1", "Misses:1");

    // tuning only records a larger wish, which survives a flush
    _loader.dynamicallyTuneCache(150);
    // 150 is below the current maximum of 200, so no desired size is reported.
    assertTrue(!_loader.getStatisticsHtml().contains("Desired"));
    _loader.dynamicallyTuneCache(250);
    _loader.flushCache();
    // The wish for 250 still shows after the flush, while the counters start again from zero.
    assertStatistics("Desired Cache Size: 250 (Recommend", "Containers: 0", "Questions: 0", "Hits:0", "Misses:0");
    // The flush dropped the cached list, so this load builds a new one and counts as the single
    // miss.
    assertNotSame(first, _loader.loadAsiObjectsByContainerId(_section.getId()));
    assertStatistics("Containers: 1", "Hits:0", "Misses:1");
  }

  private void assertStatistics(String... parts)
  {
    String html = _loader.getStatisticsHtml();
    for (String part : parts)
    {
      // Each expected part must open a list item; the whole HTML is the failure message, so a
      // mismatch shows what was actually reported.
      assertTrue(html, html.contains("<li>" + part));
    }
  }
}
