package blackboard.data.qti.results;

/**
 * A result that may stand inside a SectionResult: a SectionResult or an ItemResult.
 */
public interface SectionResultElement extends ResultElement {
}
