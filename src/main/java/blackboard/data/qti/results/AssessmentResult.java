package blackboard.data.qti.results;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of one attempt at an assessment: the root of the attempt tree, holding its section
 * results in order.
 */
public class AssessmentResult implements ResultElement {
    private ResultObject _resultWrapper = null;
    private ResultMetadata _metadata = null;
    private List<SectionResult> _sectionResults = new ArrayList<SectionResult>();

    /**
     * Creates an assessment result without metadata or sections.
     */
    public AssessmentResult() {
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
     * @return a copy of the section results, in order
     */
    public SectionResult[] getSectionResults() {
        return _sectionResults.toArray(new SectionResult[_sectionResults.size()]);
    }

    public void addSectionResult(SectionResult sectionResult) {
        _sectionResults.add(sectionResult);
    }

    public void clearSectionResults() {
        _sectionResults.clear();
    }
}
