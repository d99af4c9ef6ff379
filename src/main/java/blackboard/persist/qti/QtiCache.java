/*
 * Keeps each container's loaded QTI objects in memory, stamped with the container's
 * last-modification date, which a configured SQL query reads. retrieve checks that date against
 * the database on every hit. A missing or stale entry is loaded on a background thread that all
 * concurrent callers for the same container share and join. It is then stored, and once the
 * configured size is exceeded the oldest stored container is evicted. A second map points each
 * loaded object's id back to its container, so loadItemById can return one item after refreshing
 * its container. Hits and misses feed the statistics HTML.
 */
package blackboard.persist.qti;

import blackboard.data.BbObject;
import blackboard.data.qti.asi.AsiObject;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.SelectQuery;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.db.JdbcServiceFactory;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Caches asi stuff, regardless of whatever class is involved
 */
public class QtiCache<T>
{
    /**
     * Sentinel returned by lookup for an absent or stale entry; since it is null, retrieve tests
     * it with == against the lookup result.
     */
    private final List<T> NOT_FOUND = null;

    /**
     * Container id to its loaded contents and the modification date read just before loading them.
     */
    private final Map<Id, QtiCacheEntry<T>> _cache = Collections.synchronizedMap(new HashMap<Id, QtiCacheEntry<T>>());
    private final CacheLogger _logger = new CacheLogger();
    private final QtiCachingLoader<T> _loader;
    private final String _lastModificationDateSQL;
    private final BbPersistenceManager _pm;
    /**
     * At most one loader thread per container id. A finished thread stays here until its container
     * is disposed, so later joins return at once with its list.
     */
    private final Map<Id, SynchronousQTILoad<T>> _threadCache =
        Collections.synchronizedMap(new HashMap<Id, SynchronousQTILoad<T>>());

    /**
     * Container ids in the order they were stored, oldest first; store evicts index 0 when the
     * size passes _cacheSize.
     */
    private final List<Id> _idList = Collections.synchronizedList(new ArrayList<Id>());

    // map of questions to their owning containers
    private final Map<Id, ItemHolder<T>> _itemCache = new Hashtable<Id, ItemHolder<T>>();
    /**
     * Fixed at construction; the only limit store applies.
     */
    private final int _cacheSize;
    /**
     * Only raised by dynamicallyTuneCache and only shown in the statistics; eviction does not read
     * it.
     */
    private int _desiredCacheSize;

    /**
     * Loads the AsiObjects for the specified container and returns them
     */
    static public interface QtiCachingLoader<T>
    {
        List<T> loadContents(Id asiObjectId, Connection con) throws PersistenceException;
    }

    public QtiCache(QtiCachingLoader<T> loader, String lastModificationDateSQL, BbPersistenceManager pm,
                    String cacheSizeProperty)
    {
        // The loader, SQL and persistence manager are used by every load and every date check.
        _loader = loader;
        _lastModificationDateSQL = lastModificationDateSQL;
        _pm = pm;
        _cacheSize = getCacheSize(cacheSizeProperty);
        _desiredCacheSize = _cacheSize;
    }

    /*
     * Reads the cache size from the given configuration property, defaulting to 200
     */
    private final int getCacheSize(String property)
    {
        // Integer.parseInt throws NumberFormatException for a null, empty or non-numeric property,
        // so e.g. "abc" or an unset property yields 200.
        String size = ConfigurationServiceFactory.getInstance().getBbProperty(property);
        int cacheSize;
        try
        {
            cacheSize = Integer.parseInt(size);
        }
        catch (NumberFormatException e)
        {
            LogServiceFactory
                .getInstance()
                .logError(
                    "wrong cache dimension for assessment cache size (" + property
                        + "), defaulting to 200");
            cacheSize = 200;
        }
        return cacheSize;
    }

    public List<T> retrieve(Id containerId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        // lookup already revalidates the date, so a non-null result is current as of this call.
        List<T> asiObjects = lookup(containerId, con);
        if (asiObjects == NOT_FOUND)
        {
            // several requests for the same container share one loading thread;
            // wait for that load to complete
            ConnectionManager connectionManager = null;
            // With no caller connection, one is borrowed from the default database and released in
            // the finally below, after join, so the loader thread is done with it.
            if (null == con)
            {
                try
                {
                    connectionManager = JdbcServiceFactory.getInstance().getDefaultDatabase()
                        .getConnectionManager();
                    con = connectionManager.getConnection();
                }
                catch (ConnectionNotAvailableException e)
                {
                    LogServiceFactory.getInstance().logError("Unexpected exception", e);
                }
            }

            // The caller's connection is used only if this call creates the thread; otherwise the
            // existing thread keeps the connection of whoever started it.
            SynchronousQTILoad<T> qtiThread = getSynchronizedThread(containerId, con);
            try
            {
                qtiThread.join();
                Exception exc = qtiThread.getException();
                // A failure captured on the loader thread is rethrown here on the calling thread.
                castException(exc);

                asiObjects = qtiThread.getList();
            }
            catch (InterruptedException ie)
            {
                // we got interrupted, we're done. just load directly
                asiObjects = load(containerId, con);
                _logger.logMiss();
            }
            catch (PersistenceException other)
            {
                // Disposing drops the failed thread from _threadCache, so the next retrieve starts
                // a fresh load instead of rejoining the failed one.
                forceDispose(containerId);
                throw other;
            }
            finally
            {
                if (null != connectionManager)
                {
                    connectionManager.releaseConnection(con);
                }
            }

            // add these to the item cache
            if (asiObjects != null)
            {
                // Only objects that are AsiObject instances get an item-cache entry; each maps the
                // item id to this container and the object.
                for (T asiObject : asiObjects)
                {
                    if (asiObject instanceof AsiObject)
                    {
                        _itemCache.put(((AsiObject) asiObject).getId(),
                                       new ItemHolder<T>(containerId, asiObject));
                    }
                }
            }
        }
        else
        {
            _logger.logHit();
        }

        return asiObjects;
    }

    /**
     * Loads an item from the cache and returns it. Its owning container is refreshed once per
     * set of refreshed containers.
     */
    public T loadItemById(Id itemId, Connection con, Set<Id> refreshedContainers) throws KeyNotFoundException,
        PersistenceException
    {
        // refreshedContainers must be mutable and belongs to the caller; it stops one container
        // being revalidated more than once per batch of lookups.
        ItemHolder<T> holder = _itemCache.get(itemId);
        if (holder != null)
        {
            if (!refreshedContainers.contains(holder._container))
            {
                // This may reload the container, which rebuilds its item entries, so the holder is
                // read again afterwards.
                retrieve(holder._container, con);
                refreshedContainers.add(holder._container);
                holder = _itemCache.get(itemId);

                // this shouldn't happen
                if (holder == null)
                {
                    // The item no longer appears in its refreshed container.
                    return null;
                }
            }

            return holder._asiObject;
        }
        return null;
    }

    /**
     * Rewraps a captured exception so its type is kept: KeyNotFoundException stays
     * KeyNotFoundException, anything else becomes PersistenceException, and null does nothing.
     */
    private void castException(Exception exc) throws KeyNotFoundException, PersistenceException
    {
        if (exc == null)
        {
            return;
        }

        if (exc instanceof KeyNotFoundException)
        {
            throw new KeyNotFoundException(exc);
        }
        throw new PersistenceException(exc);
    }

    /**
     * Synchronized on the cache so two callers for one container cannot both create and start a
     * thread.
     */
    private synchronized SynchronousQTILoad<T> getSynchronizedThread(Id containerId, Connection con)
    {
        SynchronousQTILoad<T> qtiLoad = _threadCache.get(containerId);
        if (qtiLoad == null)
        {
            qtiLoad = new SynchronousQTILoad<T>(this, containerId, con);
            // The thread is started before it is put in the map, but both happen under the lock,
            // so other callers see only a started thread.
            qtiLoad.setPriority(Thread.MAX_PRIORITY);
            qtiLoad.start();
            _threadCache.put(containerId, qtiLoad);
        }

        return qtiLoad;
    }

    /**
     * Called on the loader thread; every background load counts as one miss.
     */
    protected List<T> _retrieve(Id containerId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        List<T> asiObjects = load(containerId, con);
        _logger.logMiss();
        return asiObjects;
    }

    private List<T> load(Id containerId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        // The date is read before the contents, so a change made during the load leaves an older
        // date stored and the next lookup reloads.
        Date lastModified = loadLastModificationDateById(containerId, con);
        List<T> contents = _loader.loadContents(containerId, con);
        store(containerId, lastModified, contents);
        return contents;
    }

    public Date loadLastModificationDateById(Id asiObjectId, Connection con) throws PersistenceException
    {
        LastModificationDateQuery query = new LastModificationDateQuery(asiObjectId, _lastModificationDateSQL);
        // runDbQuery fills the query through processRow; a query with no rows leaves the date
        // null.
        _pm.runDbQuery(query, con);
        return query.getLastModified();
    }

    private List<T> lookup(Id containerId, Connection con) throws PersistenceException
    {
        QtiCacheEntry<T> entry = _cache.get(containerId);
        if (entry == null)
        {
            return NOT_FOUND;
        }

        Date lastModified = loadLastModificationDateById(containerId, con);
        // A null stored date matches only a null current date (see isEqualTo).
        if (!entry.isEqualTo(lastModified))
        {
            forceDispose(containerId);
            return NOT_FOUND;
        }

        return entry.getContents();
    }

    private static class ItemHolder<T>
    {
        public Id _container;
        public T _asiObject;

        public ItemHolder(Id container, T asiObject)
        {
            _container = container;
            _asiObject = asiObject;
        }
    }

    private void store(Id containerId, Date lastModified, List<T> contents)
    {
        // The entry is replaced if present, but the id is appended to _idList again either way.
        _cache.put(containerId, new QtiCacheEntry<T>(lastModified, contents));

        _idList.add(containerId);
        // With _cacheSize 200, storing the 201st container disposes the id at index 0, which is
        // the oldest still listed.
        if (_idList.size() > _cacheSize)
        {
            // this is performed on the containerID, not the asi object itself.
            forceDispose(_idList.get(0));
        }
    }

    /**
     * Clears a container from every structure: order list, thread map, item index and content map.
     * An unknown id is ignored.
     */
    private void forceDispose(Id containerId)
    {
        _idList.remove(containerId);
        _threadCache.remove(containerId);

        // remove the contents items from the item cache
        QtiCacheEntry<T> entry = _cache.get(containerId);
        // don't throw an exception here
        if (entry != null)
        {
            List<T> contents = entry.getContents();
            if (contents != null)
            {
                for (T asiObject : contents)
                {
                    // Items are removed by their BbObject id; the contents list itself is not
                    // changed.
                    if (asiObject instanceof BbObject)
                    {
                        _itemCache.remove(((BbObject)asiObject).getId());
                    }
                }
            }
        }

        _cache.remove(containerId);
    }

    public void dynamicallyTuneCache(int desiredMinSize)
    {
        // The value only ever grows; a smaller request is ignored.
        if (desiredMinSize > _desiredCacheSize)
        {
            _desiredCacheSize = desiredMinSize;
        }
    }

    public String getStatisticsHtml()
    {
        StringBuilder result = new StringBuilder();
        result.append("<ul>");
        result.append("<li>Maximum Cache Size: " + _cacheSize + "</li>");

        // The desired size appears only when it exceeds the configured size, because it cannot
        // take effect without a reconfigure and restart.
        if (_desiredCacheSize > _cacheSize)
        {
            result.append("<li>Desired Cache Size: " + _desiredCacheSize + " (Recommend reconfiguring and restarting)</li>");
        }

        result.append("<li>Containers: " + _idList.size() + "</li>");
        result.append("<li>Questions: " + _itemCache.size() + "</li>");
        result.append("<li>Hits:" + _logger._hitCount + "</li>");
        result.append("<li>Misses:" + _logger._missCount + "</li>");
        result.append("</ul>");
        return result.toString();
    }

    // releases all content and resets the statistics. Doesn't change autotune
    // cache size.
    public void disposeAll()
    {
        // forceDispose removes from _idList, so looping over it directly would modify the list
        // while iterating.
        List<Id> idList = new ArrayList<Id>();

        // copy the list to avoid concurrent modification
        idList.addAll(_idList);
        for (Id id : idList)
        {
            forceDispose(id);
        }
        _logger._hitCount = 0;
        _logger._missCount = 0;
    }

    /**
     * Runs one load for one container. Callers join it and then read the list or the exception,
     * and both are set only in run.
     */
    private static class SynchronousQTILoad<T> extends Thread
    {
        private Exception _exc;

        private final Id _asiObjectId;
        private final QtiCache<T> _synchronousCache;
        private final Connection _con;

        private List<T> _list;

        public SynchronousQTILoad(QtiCache<T> cache, Id asiObjectId, Connection con)
        {
            // All loader threads share this name.
            super("QtiCache$SynchronousQTILoad");
            _asiObjectId = asiObjectId;
            _synchronousCache = cache;
            _con = con;
        }

        public List<T> getList()
        {
            return _list;
        }

        @Override
        public void run()
        {
            try
            {
                _list = _synchronousCache._retrieve(_asiObjectId, _con);
            }
            catch (Exception exc)
            {
                _exc = exc;
            }
         }

        Exception getException()
        {
            return _exc;
        }
    }

    private static final class QtiCacheEntry<T>
    {
        private final Date _lastModified;
        private final List<T> _contents;

        public QtiCacheEntry(Date lastModified, List<T> contents)
        {
            _lastModified = lastModified;
            _contents = contents;
        }

        boolean isEqualTo(Date date)
        {
            // Compares both dates, so a null stored date equals only a null current date.
            return _lastModified == null ? date == null : _lastModified.equals(date);
        }

        List<T> getContents()
        {
            return _contents;
        }
    }

    private static final class CacheLogger
    {
        /**
         * At most one debug line per 30 seconds, and only when a hit or miss is being recorded.
         */
        private static final int LOG_PERIOD_MILLIS = 30 * 1000;

        private int _hitCount = 0;
        private int _missCount = 0;
        private long _lastLogTimeMillis = System.currentTimeMillis();

        synchronized void logHit()
        {
            _hitCount++;
            logPeriodically();
        }

        synchronized void logMiss()
        {
            _missCount++;
            logPeriodically();
        }

        private synchronized void logPeriodically()
        {
            long currentTimeMillis = System.currentTimeMillis();

            // Example: hits at 0 s and 31 s log once at 31 s, and the window restarts from there.
            if ((currentTimeMillis - _lastLogTimeMillis) > LOG_PERIOD_MILLIS)
            {
                LogServiceFactory.getInstance().logDebug(
                    getClass() + ": " + _hitCount + " HITS " + _missCount + " MISSES");
                _lastLogTimeMillis = currentTimeMillis;
            }
        }
    }

    /**
     * Runs the configured date SQL, which must take the container id as its only parameter and
     * return a timestamp in column 1.
     */
    private static final class LastModificationDateQuery extends SelectQuery
    {
        private final Id _id;
        private final String _sql;

        private Date _lastModified;

        LastModificationDateQuery(Id id, String sql)
        {
            _id = id;
            _sql = sql;
        }

        Date getLastModified()
        {
            return _lastModified;
        }

        protected Statement prepareStatement(Connection con) throws SQLException
        {
            PreparedStatement statement = con.prepareStatement(_sql);
            Bb5Util.setId(statement, 1, _id);
            return statement;
        }

        protected void processRow(ResultSet rst) throws SQLException
        {
            // With several rows the last row's timestamp wins.
            _lastModified = rst.getTimestamp(1);
        }
    }
}
