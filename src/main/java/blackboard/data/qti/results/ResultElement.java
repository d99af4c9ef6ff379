package blackboard.data.qti.results;

/**
 * A node of an assessment attempt tree: an AssessmentResult, a SectionResult or an ItemResult.
 * Each has its metadata and, once wrapped, the ResultObject that stores it.
 */
public interface ResultElement {
    /**
     * @return the wrapper, or null when the element is not wrapped
     */
    public ResultObject getResultWrapper();

    public void setResultWrapper(ResultObject resultWrapper);

    public ResultMetadata getMetadata();

    public void setMetadata(ResultMetadata metadata);
}
