/*
 * Loads lists of ASI objects by container through a QtiCache, so repeated loads of the same large
 * QTI structure can be served from memory. The cache is built in init, so init must run before any
 * other method here, and it is handed this object, the modification-date query and a config key
 * for its size. loadContents reads straight from the database through the superclass. Single-item
 * lookups try the cache first and, on a miss, load the item directly and then pull its whole
 * container into the cache.
 */
package blackboard.persist.qti.asi.impl;

import blackboard.base.AppVersion;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.AsiObjects;
import blackboard.data.qti.asi.item.Item;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.qti.QtiCache;
import blackboard.persist.qti.QtiCacheInfo;
import blackboard.persist.qti.asi.AsiObjectDbLoader;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

/**
 * Subclass of AsiObjectDbLoaderImpl that extends the base class to support caching of the large
 * QTI structure.
 *
 */
public class CachingAsiObjectDbLoaderImpl extends AsiObjectDbLoaderImpl
  implements QtiCache.QtiCachingLoader<AsiObject>, AsiObjectDbLoader, QtiCacheInfo
{
  /**
   * Reads the modification date of one qti_asi_data row by primary key; the cache is given this
   * query when it is built.
   */
  private static final String LAST_MODIFICATION_DATE_SQL =
    "SELECT bbmd_date_modified FROM qti_asi_data WHERE pk1 = ?";

  private QtiCache<AsiObject> _cache;

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
    // Until this line runs, _cache is null and every other method in this class would fail.
    _cache = new QtiCache<AsiObject>(this, LAST_MODIFICATION_DATE_SQL, pm,
      "bbconfig.assessment.canvas.cache.size");
  }

  public List<AsiObject> loadAsiObjectsByContainerId(Id containerId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    return _cache.retrieve(containerId, con);
  }

  public List<AsiObject> loadContents(Id containerId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // Calls the superclass explicitly, because the overridden method above would route the load
    // back into the cache.
    return super.loadAsiObjectsByContainerId(containerId, con);
  }

  public Item loadCachedItemById(Id id, Connection con, Set<Id> cachedContainers)
    throws KeyNotFoundException, PersistenceException
  {
    AsiObject asiObject = _cache.loadItemById(id, con, cachedContainers);
    // A null from the cache means the item's container is not cached yet.
    if (asiObject == null)
    {
      Item item = super.loadItemById(id, con);
      // Not cached yet: load the item directly and warm the cache with its container
      loadAsiObjectsByContainerId(item.getAsiWrapper().getContainerId(), con);
      return item;
    }
    return (Item)AsiObjects.invert(asiObject);
  }

  public String getStatisticsHtml()
  {
    return _cache.getStatisticsHtml();
  }

  public void flushCache()
  {
    // Drops every cached entry, so the next load for any container reads the database again.
    _cache.disposeAll();
  }

  public void dynamicallyTuneCache(int desiredMinSize)
  {
    _cache.dynamicallyTuneCache(desiredMinSize);
  }
}
