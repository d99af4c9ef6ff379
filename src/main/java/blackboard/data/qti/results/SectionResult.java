package blackboard.data.qti.results;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a section: holds the results of its subsections and items in order.
 */
public class SectionResult implements SectionResultElement {
    private ResultObject _resultWrapper = null;
    private ResultMetadata _metadata = null;
    private List<SectionResultElement> _sectionResultElements = new ArrayList<SectionResultElement>();

    /**
     * Creates a section result without metadata or children.
     */
    public SectionResult() {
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
     * @return a copy of the child results (SectionResult or ItemResult), in order
     */
    public SectionResultElement[] getSectionResultElements() {
        return _sectionResultElements.toArray(new SectionResultElement[_sectionResultElements.size()]);
    }

    public void addSectionResultElement(SectionResultElement sectionResultElement) {
        _sectionResultElements.add(sectionResultElement);
    }

    public void clearSectionResultElements() {
        _sectionResultElements.clear();
    }
}
