package blackboard.persist.qti.results;

import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.results.AssessmentResult;
import blackboard.data.qti.results.ItemResult;
import blackboard.data.qti.results.ResultObject;
import blackboard.data.qti.results.SectionResult;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.qti.QtiCacheInfo;
import blackboard.persist.qti.asi.criteria.SelectionCriteria;
import blackboard.util.ImsResourceIdentifier;

import java.sql.Connection;
import java.util.List;

/**
 * Interface for the loader of result objects (qti_result_data). Each finder comes in two forms;
 * the one taking a Connection runs on the caller's connection. Criteria on ASI columns apply to
 * the result's ASI object, joined as alias ASI; the result table itself is alias RESULT.
 */
public interface ResultObjectDbLoader extends Loader, QtiCacheInfo
{
  /**
   * See {@link Loader#TYPE}
   */
  public static final String TYPE = "ResultObjectDbLoader";

  /**
   * See {@link Loader.Default}
   */
  public static final DbLoaderFactory<ResultObjectDbLoader> Default = DbLoaderFactory.<ResultObjectDbLoader> newInstance(
      ResultObjectDbLoader.class, TYPE);

  /**
   * Loads the assessment result whose ASI object has the given id.
   */
  public AssessmentResult loadAssessmentResultById(Id id) throws KeyNotFoundException, PersistenceException;

  public AssessmentResult loadAssessmentResultById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the assessment result whose ASI object has the given IMS resource identifier.
   */
  public AssessmentResult loadAssessmentResultByImsResourceId(ImsResourceIdentifier id)
      throws KeyNotFoundException, PersistenceException;

  public AssessmentResult loadAssessmentResultByImsResourceId(ImsResourceIdentifier id, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the assessment result whose ASI object lies above the given ASI descendant.
   */
  public AssessmentResult loadAssessmentResultByDescendantId(Id descendantId)
      throws KeyNotFoundException, PersistenceException;

  public AssessmentResult loadAssessmentResultByDescendantId(Id descendantId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the assessment results of the course, each with its ASI object.
   */
  public List<AssessmentResult> loadAssessmentResultsByCourseId(Id courseId)
      throws KeyNotFoundException, PersistenceException;

  public List<AssessmentResult> loadAssessmentResultsByCourseId(Id courseId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the assessment results of the course whose assessment has the given type.
   */
  public List<AssessmentResult> loadAssessmentResultsByCourseIdAndType(Id courseId,
      AsiMetadata.BbmdAssessmentType bbAssessmentType) throws KeyNotFoundException, PersistenceException;

  public List<AssessmentResult> loadAssessmentResultsByCourseIdAndType(Id courseId,
      AsiMetadata.BbmdAssessmentType bbAssessmentType, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the section result whose ASI object has the given id.
   */
  public SectionResult loadSectionResultById(Id id) throws KeyNotFoundException, PersistenceException;

  public SectionResult loadSectionResultById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public SectionResult loadSectionResultByImsResourceId(ImsResourceIdentifier id)
      throws KeyNotFoundException, PersistenceException;

  public SectionResult loadSectionResultByImsResourceId(ImsResourceIdentifier id, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the section results whose ASI objects are children of the given ASI container.
   */
  public List<SectionResult> loadSectionResultsByContainerId(Id containerId)
      throws KeyNotFoundException, PersistenceException;

  public List<SectionResult> loadSectionResultsByContainerId(Id containerId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the item result whose ASI object has the given id.
   */
  public ItemResult loadItemResultById(Id id) throws KeyNotFoundException, PersistenceException;

  public ItemResult loadItemResultById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public ItemResult loadItemResultByImsResourceId(ImsResourceIdentifier id)
      throws KeyNotFoundException, PersistenceException;

  public ItemResult loadItemResultByImsResourceId(ImsResourceIdentifier id, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the item results whose ASI objects are children of the given ASI container.
   */
  public List<ItemResult> loadItemResultsByContainerId(Id containerId)
      throws KeyNotFoundException, PersistenceException;

  public List<ItemResult> loadItemResultsByContainerId(Id containerId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the result object with the given primary key.
   */
  public ResultObject loadResultObjectById(Id id) throws KeyNotFoundException, PersistenceException;

  public ResultObject loadResultObjectById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the result object of the given ASI object; there is at most one.
   */
  public ResultObject loadResultObjectByAsiObjectId(Id asiObjectId) throws KeyNotFoundException, PersistenceException;

  public ResultObject loadResultObjectByAsiObjectId(Id asiObjectId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the result objects whose ASI objects lie in the subtree of the given ASI object.
   */
  public List<ResultObject> loadResultObjectsByAsiObjectAncestorId(Id asiObjectId)
      throws KeyNotFoundException, PersistenceException;

  public List<ResultObject> loadResultObjectsByAsiObjectAncestorId(Id asiObjectId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the result objects whose parent result is the given one.
   */
  public List<ResultObject> loadResultObjectsByContainerId(Id containerId)
      throws KeyNotFoundException, PersistenceException;

  public List<ResultObject> loadResultObjectsByContainerId(Id containerId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the result objects whose ASI objects' parent is the given ASI container, each with its
   * ASI object.
   */
  public List<ResultObject> loadResultObjectsWithAsiObjectsByContainerId(Id containerId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the given result object and those below it, down to depth levels (Integer.MAX_VALUE for
   * all).
   */
  public List<ResultObject> loadResultObjectsByAncestorIdToDepth(Id ancestorId, int depth)
      throws KeyNotFoundException, PersistenceException;

  public List<ResultObject> loadResultObjectsByAncestorIdToDepth(Id ancestorId, int depth, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the one result object matching the criteria.
   */
  public ResultObject loadResultObjectByCriteria(SelectionCriteria criteria)
      throws KeyNotFoundException, PersistenceException;

  public ResultObject loadResultObjectByCriteria(SelectionCriteria criteria, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads every result object matching the criteria.
   */
  public List<ResultObject> loadResultObjectsByCriteria(SelectionCriteria criteria)
      throws KeyNotFoundException, PersistenceException;

  public List<ResultObject> loadResultObjectsByCriteria(SelectionCriteria criteria, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Counts the result objects matching criteria that name only the RESULT alias or their own WITH
   * clauses.
   */
  public int loadResultObjectCountByCriteria(SelectionCriteria criteria)
      throws KeyNotFoundException, PersistenceException;

  public int loadResultObjectCountByCriteria(SelectionCriteria criteria, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Counts the attempts recorded on the results of the given assessment.
   */
  public int loadInUseAssessmentCount(Id id) throws KeyNotFoundException, PersistenceException;

  public int loadInUseAssessmentCount(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Counts the results recorded on the given question.
   */
  public int loadInUseQuestionCount(Id id) throws KeyNotFoundException, PersistenceException;

  public int loadInUseQuestionCount(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
