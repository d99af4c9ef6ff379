package blackboard.persist.qti;

/**
 * An interface used for providing statistics from an underlying cache
 */
public interface QtiCacheInfo
{
    /**
     * Statistics as an HTML fragment.
     */
    String getStatisticsHtml();

    void flushCache();

    void dynamicallyTuneCache(int desiredMinSize);
}
