package blackboard.data.qti.results;

/**
 * The result of an item (a question): its outcomes hold the scores given to the answer.
 */
public class ItemResult implements SectionResultElement {
    private ResultObject _resultWrapper = null;
    private ResultMetadata _metadata = null;
    private Outcomes _outcomes = null;

    /**
     * Creates an item result without metadata or outcomes.
     */
    public ItemResult() {
    }

    public ResultObject getResultWrapper() {
        return _resultWrapper;
    }

    public void setResultWrapper(ResultObject resultWrapper) {
        _resultWrapper = resultWrapper;
    }

    public ResultMetadata getMetadata() {
        return _metadata;
    }

    public void setMetadata(ResultMetadata metadata) {
        _metadata = metadata;
    }

    /**
     * @return the outcomes, or null when none were given
     */
    public Outcomes getOutcomes() {
        return _outcomes;
    }

    public void setOutcomes(Outcomes outcomes) {
        _outcomes = outcomes;
    }
}
