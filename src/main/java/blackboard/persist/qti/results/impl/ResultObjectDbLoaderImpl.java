package blackboard.persist.qti.results.impl;

import blackboard.base.AppVersion;
import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.results.AssessmentResult;
import blackboard.data.qti.results.ItemResult;
import blackboard.data.qti.results.ResultObject;
import blackboard.data.qti.results.ResultObjects;
import blackboard.data.qti.results.SectionResult;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.qti.QtiCacheInfo;
import blackboard.persist.qti.asi.criteria.ContainerIdCriterion;
import blackboard.persist.qti.asi.criteria.CourseIdCriterion;
import blackboard.persist.qti.asi.criteria.DescendantIdCriterion;
import blackboard.persist.qti.asi.criteria.IdCriterion;
import blackboard.persist.qti.asi.criteria.MetadataCriterion;
import blackboard.persist.qti.asi.criteria.PliridCriterion;
import blackboard.persist.qti.asi.criteria.SelectionCriteria;
import blackboard.persist.qti.asi.impl.AsiObjectDbMap;
import blackboard.persist.qti.results.ResultObjectDbLoader;
import blackboard.persist.qti.results.criteria.AsiObjectAncestorIdCriterion;
import blackboard.persist.qti.results.criteria.AsiObjectIdCriterion;
import blackboard.util.ImsResourceIdentifier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

/**
 * Implements <code>ResultObjectDbLoader</code>.
 */

public class ResultObjectDbLoaderImpl extends NewBaseDbLoader<ResultObject> implements ResultObjectDbLoader, QtiCacheInfo
{

  //
  // Constructor
  //

  public ResultObjectDbLoaderImpl()
  {
    super();
  }

  //
  // InitializableExtension implementation
  //

  /**
   * 
   * @see blackboard.persist.impl.NewBaseDbLoader#init(blackboard.persist.BbPersistenceManager, blackboard.base.AppVersion)
   */
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  // 
  // Loader methods
  //

  /**
   * Loads the assessment instance which matches the specified unique id.
   *
   * @param id the unique id of the assessment instance to load
   * @return the assessment instance which matches the specified id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public AssessmentResult loadAssessmentResultById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadAssessmentResultById(id, null);
  }

  /**
   * Loads the assessment instance which matches the specified unique id.
   *
   * @param id the unique id of the assessment instance to load
   * @param con the db context to use
   * @return the assessment instance which matches the specified id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public AssessmentResult loadAssessmentResultById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SelectionCriteria criteria = new SelectionCriteria();
    criteria.setParameterCriterion(new IdCriterion(id));

    criteria.addMetadataCriterion(
      new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ,
          "bbmd_asi_type",
          AsiMetadata.BbmdAsiType.ASSESSMENT));

    ResultObject resultObject = loadResultObjectByCriteria(criteria, con);
    // The cast relies on the bbmd_asi_type criterion having limited the match to an assessment.
    // The id alone does not fix the type.
    return (AssessmentResult)ResultObjects.invert(resultObject);
  }

  /**
   * Loads the assessment instance which matches the specified unique id.
   *
   * @param id the unique id of the assessment instance to load
   * @return the assessment instance which matches the specified id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public AssessmentResult loadAssessmentResultByImsResourceId(ImsResourceIdentifier id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadAssessmentResultByImsResourceId(id, null);
  }

  /**
   * Loads the assessment instance which matches the specified unique id.
   *
   * @param id the unique id of the assessment instance to load
   * @param con the db context to use
   * @return the assessment instance which matches the specified id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public AssessmentResult loadAssessmentResultByImsResourceId(ImsResourceIdentifier id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SelectionCriteria criteria = new SelectionCriteria();
    criteria.setParameterCriterion(new PliridCriterion(id));

    criteria.addMetadataCriterion(
      new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ,
          "bbmd_asi_type",
          AsiMetadata.BbmdAsiType.ASSESSMENT));

    ResultObject resultObject = loadResultObjectByCriteria(criteria, con);
    return (AssessmentResult)ResultObjects.invert(resultObject);
  }

  /**
   * Loads the assessment instance to which the specified descendant id belongs.
   *
   * @param descendantId the unique id of the descendant (descendant of an assessment) to load
   * @return the assessment instance to which the specified descendant id belongs
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public AssessmentResult loadAssessmentResultByDescendantId(Id descendantId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadAssessmentResultByDescendantId(descendantId, null);
  }

  /**
   * Loads the assessment instance to which the specified descendant id belongs.
   *
   * @param descendantId the unique id of the descendant (descendant of an assessment) to load
   * @param con the db context to use
   * @return the assessment instance to which the specified descendant id belongs
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public AssessmentResult loadAssessmentResultByDescendantId(Id descendantId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SelectionCriteria criteria = new SelectionCriteria();
    criteria.setParameterCriterion(new DescendantIdCriterion(descendantId));

    criteria.addMetadataCriterion(
      new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ,
          "bbmd_asi_type",
          AsiMetadata.BbmdAsiType.ASSESSMENT));

    ResultObject resultObject = loadResultObjectByCriteria(criteria, con);
    return (AssessmentResult)ResultObjects.invert(resultObject);
  }

  /**
   * Loads all assessment results found matching the specified course id.
   *
   * @param courseId the course id to use as criteria
   * @return a {@link List} of {@link AssessmentResult} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<AssessmentResult> loadAssessmentResultsByCourseId(Id courseId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadAssessmentResultsByCourseId(courseId, null);
  }

  /**
   * Loads all assessment results found matching the specified course id.
   *
   * @param courseId the course id to use as criteria
   * @param con the db context to use
   * @return a {@link List} of {@link AssessmentResult} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<AssessmentResult> loadAssessmentResultsByCourseId(Id courseId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SelectionCriteria criteria = new SelectionCriteria();
    criteria.setParameterCriterion(new CourseIdCriterion(courseId));

    criteria.addMetadataCriterion(
      new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ,
          "bbmd_asi_type",
          AsiMetadata.BbmdAsiType.ASSESSMENT));

    // Unlike the other list loaders for a single ASI type, this one embeds each row's ASI object,
    // which also joins the ASI table.
    List<ResultObject> resultObjects = loadResultObjectsByCriteria(criteria, false, true, con);
    // Arrays.asList returns a fixed-size list backed by the array, so callers can replace elements
    // but not add or remove them. The raw List reaches the List<AssessmentResult> return type
    // through an unchecked conversion.
    List assessments = Arrays.asList(ResultObjects.invert(resultObjects.toArray(new ResultObject[0])));

    return assessments;
  }

  /**
   * Loads all assessment instances found by matching the specified course
   * id and assessment synthetic type.
   *
   * @param courseId the course id to use as criteria
   * @param bbAssessmentType the synthetic assessment type to use as criteria
   * @return a {@link List} of {@link AssessmentResult} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<AssessmentResult> loadAssessmentResultsByCourseIdAndType(
      Id courseId,
      AsiMetadata.BbmdAssessmentType bbAssessmentType)
    throws KeyNotFoundException, PersistenceException
  {
    return loadAssessmentResultsByCourseIdAndType(courseId, bbAssessmentType, null);
  }

  /**
   * Loads all assessment instances found by matching the specified course
   * id and assessment synthetic type.
   *
   * @param courseId the course id to use as criteria
   * @param bbAssessmentType the synthetic assessment type to use as criteria
   * @param con the db context to use
   * @return a {@link List} of {@link AssessmentResult} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<AssessmentResult> loadAssessmentResultsByCourseIdAndType(
      Id courseId,
      AsiMetadata.BbmdAssessmentType bbAssessmentType,
      Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SelectionCriteria criteria = new SelectionCriteria();
    criteria.setParameterCriterion(new CourseIdCriterion(courseId));

    criteria.addMetadataCriterion(
      new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ,
          "bbmd_asi_type",
          AsiMetadata.BbmdAsiType.ASSESSMENT));

    criteria.addMetadataCriterion(
        new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ,
            "bbmd_assessmenttype",
            bbAssessmentType));

    List<ResultObject> resultObjects = loadResultObjectsByCriteria(criteria, con);
    // Only course and assessment type are filtered here, and ASI objects are not embedded, unlike
    // loadAssessmentResultsByCourseId.
    List assessments = Arrays.asList(ResultObjects.invert(resultObjects.toArray(new ResultObject[0])));

    return assessments;
  }

  /**
   * Loads the section instance which matches the specified unique id.
   *
   * @param id the unique id of the section instance to load
   * @return the section instance which matches the specified id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public SectionResult loadSectionResultById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadSectionResultById(id, null);
  }

  /**
   * Loads the section instance which matches the specified unique id.
   *
   * @param id the unique id of the section instance to load
   * @param con the db context to use
   * @return the section instance which matches the specified id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public SectionResult loadSectionResultById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SelectionCriteria criteria = new SelectionCriteria();
    criteria.setParameterCriterion(new IdCriterion(id));
    criteria.addMetadataCriterion(
        new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ,
            "bbmd_asi_type",
            AsiMetadata.BbmdAsiType.SECTION));
    final ResultObject resultObject = loadResultObjectByCriteria(criteria, con);
    // The cast relies on the SECTION type criterion above.
    return (SectionResult)ResultObjects.invert(resultObject);
  }

  /**
   * Loads the section instance which matches the specified unique id.
   *
   * @param id the unique id of the section instance to load
   * @return the section instance which matches the specified id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public SectionResult loadSectionResultByImsResourceId(ImsResourceIdentifier id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadSectionResultByImsResourceId(id, null);
  }

  /**
   * Loads the section instance which matches the specified unique id.
   *
   * @param id the unique id of the section instance to load
   * @param con the db context to use
   * @return the section instance which matches the specified id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public SectionResult loadSectionResultByImsResourceId(ImsResourceIdentifier id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SelectionCriteria criteria = new SelectionCriteria();
    criteria.setParameterCriterion(new PliridCriterion(id));
    criteria.addMetadataCriterion(
      new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ,
          "bbmd_asi_type",
          AsiMetadata.BbmdAsiType.SECTION));

    final ResultObject resultObject = loadResultObjectByCriteria(criteria, con);
    return (SectionResult)ResultObjects.invert(resultObject);
  }

  /**
   * Loads all section instances found by matching the specified container
   * (assessment) unique id.
   *
   * @param containerId the container (assessment) id to use as criteria
   * @return a {@link List} of {@link SectionResult} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<SectionResult> loadSectionResultsByContainerId(Id containerId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadSectionResultsByContainerId(containerId, null);
  }

  /**
   * Loads all section instances found by matching the specified container
   * (assessment) unique id.
   *
   * @param containerId the container (assessment) id to use as criteria
   * @param con the db context to use
   * @return a {@link List} of {@link SectionResult} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<SectionResult> loadSectionResultsByContainerId(Id containerId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SelectionCriteria criteria = new SelectionCriteria();
    criteria.setParameterCriterion(new ContainerIdCriterion(containerId));

    criteria.addMetadataCriterion(
      new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ,
          "bbmd_asi_type",
          AsiMetadata.BbmdAsiType.SECTION));

    List<ResultObject> resultObjects = loadResultObjectsByCriteria(criteria, con);
    List sections = Arrays.asList(ResultObjects.invert(resultObjects.toArray(new ResultObject[0])));

    return sections;
  }

  /**
   * Loads the item instance which matches the specified unique id.
   *
   * @param id the unique id of the item instance to load
   * @return the item instance which matches the specified id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public ItemResult loadItemResultById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadItemResultById(id, null);
  }

  /**
   * Loads the item instance which matches the specified unique id.
   *
   * @param id the unique id of the item instance to load
   * @param con the db context to use
   * @return the item instance which matches the specified id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public ItemResult loadItemResultById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SelectionCriteria criteria = new SelectionCriteria();
    criteria.setParameterCriterion(new IdCriterion(id));
    criteria.addMetadataCriterion(
      new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ,
          "bbmd_asi_type",
          AsiMetadata.BbmdAsiType.ITEM));

    final ResultObject resultObject = loadResultObjectByCriteria(criteria, con);
    // The cast relies on the ITEM type criterion above.
    return (ItemResult)ResultObjects.invert(resultObject);
  }

  /**
   * Loads the item instance which matches the specified IMS resource
   * identifier.
   *
   * @param id the IMS resource identifier of the item instance to load
   * @return the item instance which matches the specified id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public ItemResult loadItemResultByImsResourceId(ImsResourceIdentifier id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadItemResultByImsResourceId(id, null);
  }

  /**
   * Loads the item instance which matches the specified IMS resource
   * identifier.
   *
   * @param id the IMS resource identifier of the item instance to load
   * @param con the db context to use
   * @return the item instance which matches the specified id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public ItemResult loadItemResultByImsResourceId(ImsResourceIdentifier id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SelectionCriteria criteria = new SelectionCriteria();
    criteria.setParameterCriterion(new PliridCriterion(id));
    criteria.addMetadataCriterion(
      new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ,
          "bbmd_asi_type",
          AsiMetadata.BbmdAsiType.ITEM));

    final ResultObject resultObject = loadResultObjectByCriteria(criteria, con);
    return (ItemResult)ResultObjects.invert(resultObject);
  }

  /**
   * Loads all item instances found by matching the specified container
   * (section) unique id.
   *
   * @param containerId the container (section) id to use as criteria
   * @return a {@link List} of {@link ItemResult} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<ItemResult> loadItemResultsByContainerId(Id containerId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadItemResultsByContainerId(containerId, null);
  }

  /**
   * Loads all item instances found by matching the specified container
   * (section) unique id.
   *
   * @param containerId the container (section) id to use as criteria
   * @param con the db context to use
   * @return a {@link List} of {@link ItemResult} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<ItemResult> loadItemResultsByContainerId(Id containerId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SelectionCriteria criteria = new SelectionCriteria();
    criteria.setParameterCriterion(new ContainerIdCriterion(containerId));

    criteria.addMetadataCriterion(
      new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ,
          "bbmd_asi_type",
          AsiMetadata.BbmdAsiType.ITEM));

    List<ResultObject> resultObjects = loadResultObjectsByCriteria(criteria, con);
    List items = Arrays.asList(ResultObjects.invert(resultObjects.toArray(new ResultObject[0])));

    return items;
  }

  /**
   * Loads the resultObject which matches the specified unique id.
   *
   * @param id the unique id of the resultObject to load
   * @return the resultObject which matches the specified id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public ResultObject loadResultObjectById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadResultObjectById(id, null);
  }

  /**
   * Loads the resultObject which matches the specified unique id.
   *
   * @param id the unique id of the resultObject to load
   * @param con the db context to use
   * @return the resultObject which matches the specified id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public ResultObject loadResultObjectById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SelectionCriteria criteria = new SelectionCriteria();
    // The id is matched under the result table alias, so it selects by the result object's own
    // key, with no restriction on ASI type.
    criteria.setParameterCriterion(new IdCriterion(id, ResultObjectDbLoaderImpl.LoadResultObjectQuery.RESULT_TABLE_ALIAS));

    return loadResultObjectByCriteria(criteria, con);
  }

  /**
   * Loads the resultObject which matches the specified associated
   * asi object unique id. There can be at most one resultObject
   * entry per asi object instance.
   *
   * @param asiObjectId the unique id of the asi object associated with the resultObject to load
   * @return the resultObject which matches the specified associated asi object id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public ResultObject loadResultObjectByAsiObjectId(Id asiObjectId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadResultObjectByAsiObjectId(asiObjectId, null);
  }

  /**
   * Loads the resultObject which matches the specified associated
   * asi object unique id. There can be at most one resultObject
   * entry per asi object instance.
   *
   * @param asiObjectId the unique id of the asi object associated with the resultObject to load
   * @param con the db context to use
   * @return the resultObject which matches the specified associated asi object id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public ResultObject loadResultObjectByAsiObjectId(Id asiObjectId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SelectionCriteria criteria = new SelectionCriteria();
    // Matches on the associated ASI object's id rather than the result object's id. At most one
    // row is expected per ASI object.
    criteria.setParameterCriterion(new AsiObjectIdCriterion(asiObjectId));

    return loadResultObjectByCriteria(criteria, con);
  }

  /**
   * Loads all resultObjects currently contained under the specified ancestor
   * unique id in the asi object hierarchy. The result-object/asi-object
   * result differs from the subtree structure for the asi object in that for
   * each asi-object with an associated resultObject entry, the result-asi
   * object will be used in lieu of the asi-object element.
   *
   * @param asiObjectId the unique id of the asi object at the root of the subtree to load
   * @return the resultObjects which match the specified associated asi object ancestor
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<ResultObject> loadResultObjectsByAsiObjectAncestorId(Id asiObjectId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadResultObjectsByAsiObjectAncestorId(asiObjectId, null);
  }

  /**
   * Loads all resultObjects currently contained under the specified ancestor
   * unique id in the asi object hierarchy. The result-object/asi-object
   * result differs from the subtree structure for the asi object in that for
   * each asi-object with an associated resultObject entry, the result-asi
   * object will be used in lieu of the asi-object element.
   *
   * @param asiObjectId the unique id of the asi object at the root of the subtree to load
   * @param con the db context to use
   * @return the resultObjects which match the specified associated asi object ancestor
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<ResultObject> loadResultObjectsByAsiObjectAncestorId(Id asiObjectId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SelectionCriteria criteria = new SelectionCriteria();
    criteria.setParameterCriterion(new AsiObjectAncestorIdCriterion(asiObjectId));

    // The ASI table is joined so the ancestor criterion can reach ASI columns, but the returned
    // results carry no embedded ASI objects.
    return loadResultObjectsByCriteria(criteria, true, false, con);
  }

  /**
   * Loads all resultObjects found by matching the specified container
   * (i.e. parent) unique id. All objects in the subtree are returned
   * with <code>parentId.equals(containerId)</code>.
   *
   * @param containerId the container (parent) id to use as criteria
   * @return a {@link List} of {@link ResultObject} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<ResultObject> loadResultObjectsByContainerId(Id containerId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadResultObjectsByContainerId(containerId, null);
  }

  /**
   * Loads all resultObjects found by matching the specified container
   * (i.e. parent) unique id. All objects in the subtree are returned
   * with <code>parentId.equals(containerId)</code>.
   *
   * @param containerId the container (parent) id to use as criteria
   * @param con the db context to use
   * @return a {@link List} of {@link ResultObject} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<ResultObject> loadResultObjectsByContainerId(Id containerId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SelectionCriteria criteria = new SelectionCriteria();
    // The container id is matched under the result table alias. No ASI data is loaded, unlike
    // loadResultObjectsWithAsiObjectsByContainerId.
    criteria.setParameterCriterion(new ContainerIdCriterion(
        containerId,
        ResultObjectDbLoaderImpl.LoadResultObjectQuery.RESULT_TABLE_ALIAS));

    return loadResultObjectsByCriteria(criteria, con);
  }

  /**
   * Loads all resultObjects found by matching the specified container
   * (i.e. parent) unique id. All objects in the subtree are returned
   * with <code>asiObjectParentId.equals(containerId)</code>.
   *
   * @param containerId the container (parent) id to use as criteria
   * @return a {@link List} of {@link ResultObject} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<ResultObject> loadResultObjectsWithAsiObjectsByContainerId(Id containerId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadResultObjectsWithAsiObjectsByContainerId(containerId, null);
  }

  /**
   * Loads all resultObjects found by matching the specified container
   * (i.e. parent) unique id. All objects in the subtree are returned
   * with <code>asiObjectParentId.equals(containerId)</code>.
   *
   * @param containerId the container (parent) id to use as criteria
   * @param con the db context to use
   * @return a {@link List} of {@link ResultObject} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<ResultObject> loadResultObjectsWithAsiObjectsByContainerId(Id containerId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SelectionCriteria criteria = new SelectionCriteria();
    criteria.setParameterCriterion(new ContainerIdCriterion(containerId,
        ResultObjectDbLoaderImpl.LoadResultObjectQuery.ASI_TABLE_ALIAS));

    // Both flags are set, so the ASI table is joined and each result carries its ASI object.
    return loadResultObjectsByCriteria(criteria, true, true, con);
  }

  /**
   * Loads all result objects found by matching the specified parent
   * id to maximum search depth <code>depth</code>. The depth of a result
   * object is defined as <code>depth(n) + 1</code> where <code>n</code>
   * is the result object's parent, or <code>depth(root)=1</code>. A
   * search depth of <code>Integer.MAX_VALUE</code> will return all result
   * objects in the subtree at any depth.
   *
   * @param ancestorId the ancestor id to use as criteria
   * @param depth the maximum search depth
   * @return a {@link List} of {@link ResultObject} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<ResultObject> loadResultObjectsByAncestorIdToDepth(Id ancestorId, int depth)
    throws KeyNotFoundException, PersistenceException
  {
    return loadResultObjectsByAncestorIdToDepth(ancestorId, depth, null);
  }

  /**
   * Loads all result objects found by matching the specified parent
   * id to maximum search depth <code>depth</code>. The depth of a result
   * object is defined as <code>depth(n) + 1</code> where <code>n</code>
   * is the result object's parent, or <code>depth(root)=1</code>. A
   * search depth of <code>Integer.MAX_VALUE</code> will return all result
   * objects in the subtree at any depth.
   *
   * @param ancestorId the ancestor id to use as criteria
   * @param depth the maximum search depth
   * @param con the db context to use
   * @return a {@link List} of {@link ResultObject} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<ResultObject> loadResultObjectsByAncestorIdToDepth(Id ancestorId, int depth, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    LoadByAncestorIdToDepthQuery query = new LoadByAncestorIdToDepthQuery(ancestorId, depth);
    // Does not use LoadResultObjectQuery: the tree walk comes from LoadByAncestorIdToDepthQuery,
    // and no ASI data is loaded.
    return super.loadList(query, con);
  }

  /**
   * Loads the resultObject which matches the specified selection criteria.
   *
   * @param criteria the selection criteria
   * @return an object matching the critiera
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public ResultObject loadResultObjectByCriteria(SelectionCriteria criteria)
    throws KeyNotFoundException, PersistenceException
  {
    return loadResultObjectByCriteria(criteria, null);
  }

  /**
   * Loads the resultObject which matches the specified selection criteria.
   *
   * @param criteria the selection criteria
   * @param con the db context to use
   * @return an object matching the critiera
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public ResultObject loadResultObjectByCriteria(SelectionCriteria criteria, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // The public single-object criteria entry point joins the ASI table but never embeds it.
    return loadResultObjectByCriteria(criteria, true, con);
  }

  /**
   * Internal implementation of the resultObject loader which matches the
   * specified selection criteria. <code>usingAsiDataTable</code> is a flag
   * to indicated whether or not the loader should used parameters other than
   * the ASI id which require the from clause to include the table to lookup
   * these parameters.
   *
   * @param criteria the selection criteria
   * @param usingAsiDataTable whether the from-clause should include the asi object data table
   * @param con the db context to use
   * @return an object matching the critiera
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private ResultObject loadResultObjectByCriteria(SelectionCriteria criteria, boolean usingAsiDataTable, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // loadAsiData is always false for single-object loads.
    LoadResultObjectQuery query = new LoadResultObjectQuery(criteria, usingAsiDataTable, false);
    return super.loadObject(query, con);
  }

  /**
   * Loads all resultObjects which match the specified selection criteria.
   *
   * @param criteria the selection criteria
   * @return a {@link List} of {@link ResultObject} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<ResultObject> loadResultObjectsByCriteria(SelectionCriteria criteria)
    throws KeyNotFoundException, PersistenceException
  {
    return loadResultObjectsByCriteria(criteria, null);
  }

  /**
   * Loads all resultObjects which match the specified selection criteria.
   *
   * @param criteria the selection criteria
   * @param con the db context to use
   * @return a {@link List} of {@link ResultObject} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<ResultObject> loadResultObjectsByCriteria(SelectionCriteria criteria, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // The public list criteria entry point joins the ASI table but never embeds it.
    return loadResultObjectsByCriteria(criteria, true, con);
  }

  /**
   * Internal implementation for the array of resultObjects loader which
   * matches the specified selection criteria. <code>usingAsiDataTable</code>
   * is a flag to indicate whether or not the loader should used parameters
   * other than the ASI id which require the from clause to include the table
   * to lookup these parameters.
   *
   * @param criteria the selection criteria
   * @param usingAsiDataTable whether the from-clause should include the asi object data table
   * @param con the db context to use
   * @return a {@link List} of {@link ResultObject} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private List<ResultObject> loadResultObjectsByCriteria(SelectionCriteria criteria, boolean usingAsiDataTable, Connection con)
  throws KeyNotFoundException, PersistenceException
  {
    return loadResultObjectsByCriteria(criteria, usingAsiDataTable, false, con);
  }

  /**
   * Internal implementation for the array of resultObjects loader which
   * matches the specified selection criteria. <code>usingAsiDataTable</code>
   * is a flag to indicate whether or not the loader should used parameters
   * other than the ASI id which require the from clause to include the table
   * to lookup these parameters. Also, <code>loadAsiData</code> indicates
   * whether or not to include embedded asi object instances related to each
   * result object. 
   *
   * @param criteria the selection criteria
   * @param usingAsiDataTable whether the from-clause should include the asi object data table
   * @param loadAsiData whether to include embedded asi object instances related to each result object.
   * @param con the db context to use
   * @return a {@link List} of {@link ResultObject} objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private List<ResultObject> loadResultObjectsByCriteria(
      SelectionCriteria criteria,
      boolean usingAsiDataTable,
      boolean loadAsiData,
      Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    LoadResultObjectQuery query = new LoadResultObjectQuery(criteria, usingAsiDataTable, loadAsiData);
    return super.loadList(query, con);
  }

  /**
   * Gets the count of result objects found that match the specified selection criteria.
   *
   * @param criteria the selection criteria
   * @return the number of objects matching the supplied criteria
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public int loadResultObjectCountByCriteria(SelectionCriteria criteria)
    throws KeyNotFoundException, PersistenceException
  {
    return loadResultObjectCountByCriteria(criteria, null);
  }

  /**
   * Gets the count of result objects found that match the specified selection criteria.
   *
   * @param criteria the selection criteria
   * @param con the db context to use
   * @return the number of objects matching the supplied criteria
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public int loadResultObjectCountByCriteria(SelectionCriteria criteria, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    LoadResultObjectCountQuery query = new LoadResultObjectCountQuery(criteria);
    _pm.runDbQuery(query, con);

    return query.getCount();
  }

  /**
   * Returns the number of attempts on an assessment ResultData data
   * @param id the asi object id of the assessment
   * @return the number of attempts
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public int loadInUseAssessmentCount(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadInUseAssessmentCount(id, null);
  }

  /**
   * Returns the number of attempts on an assessment ResultData data
   * @param id the asi object id of the assessment
   * @param con the db context to use
   * @return the number of attempts
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public int loadInUseAssessmentCount(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    InUseAssessmentCountQuery query = new InUseAssessmentCountQuery(id);
    _pm.runDbQuery(query, con);

    return query.getCount();
  }

  /**
   * Returns the number of results for a question's ResultData
   * @param id the asi object id of the question
   * @return the number of results
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public int loadInUseQuestionCount(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadInUseQuestionCount(id, null);
  }

  /**
   * Returns the number of results for a question's ResultData
   * @param id the asi object id of the question
   * @param con the db context to use
   * @return the number of results
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public int loadInUseQuestionCount(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    InUseQuestionCountQuery query = new InUseQuestionCountQuery(id);
    _pm.runDbQuery(query, con);

    return query.getCount();
  }

  //
  // SelectQuery implementation classes
  //

  /**
   * Internal implementation for loading result objects.
   */
  private static class LoadResultObjectQuery extends SelectQuery
  {
    /**
     * Builds one select over the result table, optionally joined to the ASI table, and turns each
     * row into a ResultObject. RESULT_TABLE_ALIAS is also passed by the loader methods to qualify
     * criteria, so renaming it changes the SQL those criteria produce.
     */
    private static final String RESULT_TABLE_ALIAS = "RESULT";
    private static final String ASI_TABLE_ALIAS = "ASI";
    private final SelectionCriteria _criteria;
    private final boolean _usingAsiDataTable;
    private final boolean _loadAsiData;

    public LoadResultObjectQuery(SelectionCriteria criteria, boolean usingAsiDataTable, boolean loadAsiData)
    {
      _criteria = criteria;
      // Selecting ASI columns needs the ASI table in the from clause and its join condition, so
      // loading ASI data always implies using the ASI table. The reverse does not hold: criteria
      // may filter on ASI columns without the ASI objects being embedded.
      _usingAsiDataTable = (usingAsiDataTable || loadAsiData);
      _loadAsiData = loadAsiData;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws SQLException, PersistenceException
    {
      // Get the object maps
      DbObjectMap resultObjMap = ResultObjectDbMap.getResultObjectMapInstance();
      DbObjectMap asiObjMap    = AsiObjectDbMap.getAsiObjectMapInstance();

      // Build the columns list
      StringBuilder sqlColumns = new StringBuilder();
      // Result columns always come first. ASI columns, if any, follow after a comma.
      sqlColumns.append(resultObjMap.getSelectColumnListSql(LoadResultObjectQuery.RESULT_TABLE_ALIAS));

      if(_loadAsiData)
      {
        sqlColumns.append(", ");
        sqlColumns.append(asiObjMap.getSelectColumnListSql(LoadResultObjectQuery.ASI_TABLE_ALIAS));
      }

      // Build the from-clause table list
      StringBuilder sqlTables = new StringBuilder();
      sqlTables.append(resultObjMap.getTableName() + " " + LoadResultObjectQuery.RESULT_TABLE_ALIAS);

      // The ASI table is added whenever criteria need it, even if its columns are not selected.
      if(_usingAsiDataTable)
      {
        sqlTables.append(", " + asiObjMap.getTableName() + " " + LoadResultObjectQuery.ASI_TABLE_ALIAS);
      }

      StringBuilder sql = new StringBuilder();

      if(getBbDatabase().isSqlServer())
      {
        // A WITH clause must open the statement, so the criteria's SQL Server common table
        // expressions are placed before select. On other databases nothing is prepended, and the
        // criteria's SQL must stand on its own.
        sql.append(_criteria.getWithClausesForMSSQL());
      }

      sql.append("select ");
      sql.append(sqlColumns.toString());
      sql.append(" from " + sqlTables.toString());
      sql.append(" where " + _criteria.toSql());
      if(_usingAsiDataTable)
      {
        // Pairs each result row with its own ASI row. Without this condition the two-table from
        // clause would pair every result row with every ASI row. No placeholder is added here, so
        // criteria binding is unaffected.
        sql.append("  and " + LoadResultObjectQuery.RESULT_TABLE_ALIAS + ".qti_asi_data_pk1 = " + LoadResultObjectQuery.ASI_TABLE_ALIAS + ".pk1");
      }

      // Order by parent, position and primary key
      sql.append(" order by  ");
      // Rows come back grouped by parent, with siblings ordered by position. pk1 breaks ties in
      // position so the list order is stable from run to run.
      sql.append(LoadResultObjectQuery.RESULT_TABLE_ALIAS + ".parent_pk1, " + LoadResultObjectQuery.RESULT_TABLE_ALIAS + ".position, " + LoadResultObjectQuery.RESULT_TABLE_ALIAS + ".pk1 ");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Only the criteria put placeholders into this statement, since the join and the order-by
      // add none, so binding starts at offset 0.
      _criteria.marshal(getContainer(), stmt, 0);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst)
    throws SQLException, PersistenceException
    {
      // Get the object maps
      DbObjectMap resultObjMap = ResultObjectDbMap.getResultObjectMapInstance();
      DbObjectMap asiObjMap    = AsiObjectDbMap.getAsiObjectMapInstance();

      // The alias must be the one the result columns were selected under in prepareStatement.
      DbBbObjectMapUnmarshaller unmarshaller = new DbBbObjectMapUnmarshaller(resultObjMap, LoadResultObjectQuery.RESULT_TABLE_ALIAS);
      if(_loadAsiData)
      {
        // The nested mapping is added only when the ASI columns were selected under the ASI alias.
        // Otherwise the unmarshaller would look for columns that are absent from the row.
        unmarshaller.addNestedMapping("AsiObject", asiObjMap, LoadResultObjectQuery.ASI_TABLE_ALIAS);
      }
      unmarshaller.init(getContainer(), rst);
      ResultObject resultObject = (ResultObject)unmarshaller.unmarshall();

      // Results are added in row order, so list order follows the order-by above.
      addResult(resultObject);
    }
  }

  /**
   * Internal implementation for loading count of result objects.
   */
  private static class LoadResultObjectCountQuery extends SelectQuery
  {
    private static final String RESULT_TABLE_ALIAS = "RESULT";
    SelectionCriteria _criteria =null;
    int _count =0;

    public LoadResultObjectCountQuery(SelectionCriteria criteria)
    {
      _criteria = criteria;
    }

    public int getCount()
    {
      return _count;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws SQLException, PersistenceException
    {
      DbObjectMap objMap = ResultObjectDbMap.getResultObjectMapInstance();

      StringBuilder sql = new StringBuilder();

      if(getBbDatabase().isSqlServer())
      {
        sql.append(_criteria.getWithClausesForMSSQL());
      }

      StringBuilder sqlTables = new StringBuilder();
      sqlTables.append(objMap.getTableName() + " " + LoadResultObjectCountQuery.RESULT_TABLE_ALIAS);

      // Only the result table is in the from clause, which is why the unqualified pk1 is
      // unambiguous. No ASI join is added, so criteria counted here may refer only to the RESULT
      // alias or to their own with-clauses.
      sql.append("select count(pk1)");
      sql.append(" from " + sqlTables.toString());
      sql.append(" where " + _criteria.toSql());

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      _criteria.marshal(getContainer(), stmt, 0);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst)
    throws SQLException
    {
      // A count query always yields exactly one row, so this runs once per execution.
      _count = rst.getInt(1);
    }
  }

  /**
   * Counts the result rows of an assessment's ASI object that can be reached through attempts,
   * grades and course users.
   */
  private static class InUseAssessmentCountQuery extends SelectQuery
  {
    /**
     * The UNSET_ID default is replaced by the constructor argument.
     */
    Id _id = Id.UNSET_ID;
    int _count = 0;

    public InUseAssessmentCountQuery(Id id)
    {
      super();
      _count =0;
      _id = id;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select count(*) ");
      // Counts only result rows that have an attempt whose gradebook grade belongs to a course
      // user. Result rows missing any link in that chain are not counted. The upper-case A and the
      // alias a name the same table because unquoted identifiers are not case-sensitive.
      sql.append(" from qti_result_data qrd, attempt a, gradebook_grade gg, course_users cu ");
      sql.append(" where A.QTI_RESULT_DATA_PK1=qrd.pk1 and gg.pk1=a.gradebook_grade_pk1 ");
      sql.append(" and gg.course_users_pk1=cu.pk1 and qrd.qti_asi_data_pk1=? ");

      PreparedStatement stmt =  con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst)
    throws SQLException
    {
      _count = rst.getInt(1);
    }

    public int getCount()
    {
      return _count;
    }

  }


  /**
   * Counts every result row recorded against a question's ASI object, with no attempt or
   * enrollment join.
   */
  private static class InUseQuestionCountQuery extends SelectQuery
  {
    /**
     * The UNSET_ID default is replaced by the constructor argument.
     */
    Id _id = Id.UNSET_ID;
    int _count = 0;

    public InUseQuestionCountQuery(Id id)
    {
      super();
      _count =0;
      _id = id;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select count(*) ");
      sql.append(" from qti_result_data qrd ");
      sql.append(" where  ");
      // The only condition is the ASI object id, bound as parameter 1.
      sql.append(" qrd.qti_asi_data_pk1=? ");

      PreparedStatement stmt =  con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst)
    throws SQLException
    {
      _count = rst.getInt(1);
    }

    public int getCount()
    {
      return _count;
    }

  }

  /**
   * Internal implementation for loading results by ancestor id to depth.
   */
  private static class LoadByAncestorIdToDepthQuery extends UnmarshallSelectQuery
  {
    private Id _ancestorId = null;
    /**
     * Integer.MAX_VALUE means unlimited: the depth filter and its placeholder are then left out of
     * the SQL.
     */
    private int _depth     = Integer.MAX_VALUE;

    /**
     * Constructs a LoadByAncestorIdToDepthQuery query object.
     *
     * @param ancestorId the ancestor's id
     * @param depth the maximum search depth, <code>Integer.MAX_VALUE</code> for unlimited
     */
    public LoadByAncestorIdToDepthQuery(Id ancestorId, int depth)
    {
      _ancestorId = ancestorId;
      _depth      = depth;
    }

    @Override
    public void close()
    {
      super.close();
      _um = null;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      // "R" must match the alias used for the select column list in prepareStatement, in both
      // dialect branches.
      return new DbBbObjectMapUnmarshaller(ResultObjectDbMap.getResultObjectMapInstance(), "R");
    }

    protected Statement prepareStatement(Connection con)
    throws SQLException
    {
      DbObjectMap objMap = ResultObjectDbMap.getResultObjectMapInstance();

      StringBuilder sql = new StringBuilder();

      // Oracle walks the tree with CONNECT BY. The other branch builds the same set of rows with a
      // recursive common table expression.
      if(getBbDatabase().isOracle())
      {
        sql.append(" SELECT " + objMap.getSelectColumnListSql("R"));
        sql.append("   FROM " + objMap.getTableName() + " R ");

        // Leaving out this clause also removes its placeholder, which changes the binding indexes
        // below.
        if(Integer.MAX_VALUE!=_depth)
        {
          // The root of a CONNECT BY walk has level 1, so level-1 counts the generations below the
          // ancestor. With depth 2 the ancestor (level 1), its children (2) and its grandchildren
          // (3) are returned. Depth 0 returns only the ancestor. Oracle applies this WHERE after
          // it builds the hierarchy, so the filter trims rows but the whole subtree is still
          // walked.
          sql.append(" WHERE level-1<=? ");
        }

        sql.append(" CONNECT BY PRIOR R.pk1=R.parent_pk1 ");
        sql.append(" START WITH R.pk1 = ? ");
        // Oracle sorts nulls last in ascending order by default. NULLS FIRST is needed so that a
        // row with a null parent_pk1 leads the list.
        sql.append(" ORDER BY R.parent_pk1 NULLS FIRST, R.position, R.pk1 ");
      }
      else
      {
        // Recursive common table expression walking the subtree below the ancestor
        sql.append(" WITH qti_result_data_tab ( pk1, lvl ) ");
        sql.append(" AS ");
        // The anchor member seeds the walk with the ancestor itself at lvl 1, the same numbering
        // as Oracle's level.
        sql.append(" ( SELECT pk1, 1 lvl ");
        sql.append("     FROM qti_result_data R ");
        sql.append("    WHERE R.pk1 = ? ");
        sql.append("    UNION ALL ");
        sql.append("   SELECT R.pk1, X.lvl + 1 lvl ");
        sql.append("     FROM qti_result_data R, qti_result_data_tab X ");
        sql.append("    WHERE R.parent_pk1 = X.pk1 ");

        if(Integer.MAX_VALUE!=_depth)
        {
          // Here lvl is the level of the parent row taken from qti_result_data_tab. A child is
          // added only while its parent's level is at most depth, so children reach lvl depth+1.
          // This matches the Oracle branch: depth 2 yields lvl 1 through 3, and depth 0 yields
          // only the anchor. The anchor row itself is never subject to this condition.
          sql.append("      AND lvl <= ? ");
        }
        sql.append(")");
        sql.append(" SELECT " + objMap.getSelectColumnListSql("R"));
        // The recursive table carries only pk1 and lvl, so it is joined back to the result table
        // to fetch the full column list under alias R.
        sql.append("   FROM " + objMap.getTableName() + " R, qti_result_data_tab RY ");
        sql.append("  WHERE R.pk1 = RY.pk1 ");
        // Same ordering as the Oracle branch, except that where a null parent_pk1 sorts is left to
        // the database.
        sql.append("  ORDER BY R.parent_pk1, R.position, R.pk1 ");

      }

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // Placeholder order depends on the dialect and on the depth. In the Oracle text the depth
      // filter sits in the WHERE clause, which comes before START WITH, so depth is parameter 1
      // and the ancestor id is parameter 2. In the recursive form the ancestor id is bound in the
      // anchor member, so it comes first and depth second. When depth is Integer.MAX_VALUE no
      // depth placeholder exists, and only the id is bound, at index 1. Any reordering of the SQL
      // text must be mirrored in these branches.
      if(getBbDatabase().isOracle() && Integer.MAX_VALUE!=_depth)
      {
        DbUtil.setInteger(stmt, 1, _depth);
        Bb5Util.setId(stmt, 2, _ancestorId);
      }
      else if(getBbDatabase().isOracle() && Integer.MAX_VALUE==_depth)
      {
        Bb5Util.setId(stmt, 1, _ancestorId);
      }else if(Integer.MAX_VALUE!=_depth)
      {
        Bb5Util.setId(stmt, 1, _ancestorId);
        DbUtil.setInteger(stmt, 2, _depth);
      }else {
        Bb5Util.setId(stmt, 1, _ancestorId);
      }

      return stmt;
    }
  }

  // QtiCacheInfo implementation
  
  /**
   * 
   * @see blackboard.persist.qti.QtiCacheInfo#getStatisticsHtml()
   */
  @Override
  public String getStatisticsHtml()
  {
    // This loader keeps no cache, so there are no statistics to report.
    return "No caching in this loader";
  }
  
  /**
   * 
   * @see blackboard.persist.qti.QtiCacheInfo#flushCache()
   */
  @Override
  public void flushCache()
  {
    // Currently, no caching here but set up the method nonetheless
  }

  /**
   * 
   * @see blackboard.persist.qti.QtiCacheInfo#dynamicallyTuneCache(int)
   */
  @Override
  public void dynamicallyTuneCache(int desiredMinSize)
  {
    // Currently, no caching here but set up the method nonetheless
  }
}
