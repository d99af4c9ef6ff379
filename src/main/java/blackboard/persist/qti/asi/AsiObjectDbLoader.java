package blackboard.persist.qti.asi;

import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.data.qti.asi.item.Item;
import blackboard.data.qti.asi.section.Section;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.qti.QtiCacheInfo;
import blackboard.persist.qti.asi.criteria.SelectionCriteria;
import blackboard.util.ImsResourceIdentifier;

import java.sql.Connection;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Interface for the loader for AsiObject
 */
public interface AsiObjectDbLoader extends Loader, QtiCacheInfo {
	/**
	 * See {@link Loader#TYPE}
	 */
	public static final String TYPE = "AsiObjectDbLoader";

	/**
	 * See {@link Loader.Default}
	 */
	public static final DbLoaderFactory<AsiObjectDbLoader> Default = DbLoaderFactory.<AsiObjectDbLoader> newInstance(
			AsiObjectDbLoader.class, TYPE);

	/**
	 * Load an assessment by primary key.
	 * 
	 * @param id
	 *            Primary key
	 * @return assessment Assessment object.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public Assessment loadAssessmentById(Id id) throws KeyNotFoundException, PersistenceException;

	/**
	 * Load an assessment by primary key.
	 * 
	 * @param id
	 *            Primary key
	 * @param connection
	 *            Connection to use.
	 * @return assessment Assessment object.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public Assessment loadAssessmentById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

	/**
	 * Load an assessment by IMSResourceIdentifier
	 * 
	 * @param imsResourceId
	 * @return assessment Assessment object.
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public Assessment loadAssessmentByImsResourceId(ImsResourceIdentifier imsResourceId) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load an assessment by IMSResourceIdentifier
	 * 
	 * @param imsResourceId
	 *            ImsResourceIdentifier
	 * @param connection
	 *            Connection to use.
	 * @return assessment Assessment object.
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public Assessment loadAssessmentByImsResourceId(ImsResourceIdentifier imsResourceId, Connection connection)
			throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads an assessment given the primary key for a child asi object
	 * 
	 * @param descendantId
	 * @return assessment Assessment object.
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public Assessment loadAssessmentByDescendantId(Id descendantId) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads an assessment given the primary key for a child asi object
	 * 
	 * @param descendantId
	 * @param connection
	 *            Connection to use.
	 * @return assessment Assessment object.
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public Assessment loadAssessmentByDescendantId(Id descendantId, Connection connection) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load a list of Assessments by primary key of the associated course.
	 * 
	 * @param courseId
	 *            primary key of the course.
	 * @return assessments List of assessments.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public List<Assessment> loadAssessmentsByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

	/**
	 * Load a list of Assessments by primary key of the associated course.
	 * 
	 * @param courseId
	 *            primary key of the course.
	 * @param connection
	 *            Connection to use.
	 * @return assessments List of assessments.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public List<Assessment> loadAssessmentsByCourseId(Id courseId, Connection connection) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load a list of assessments by course id and assessment type. If
	 * modifiedSince is non-null, restricts the list to the assessments
	 * modified after it.
	 * 
	 * @param courseId
	 * @param assessmentType
	 * @param modifiedSince
	 * @return assessments List of assessments.
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public List<Assessment> loadAssessmentsByCourseIdAndType(Id courseId,
			AsiMetadata.BbmdAssessmentType assessmentType, Calendar modifiedSince) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load a list of assessments by course id and assessment type. If
	 * modifiedSince is non-null, restricts the list to the assessments
	 * modified after it.
	 * 
	 * @param courseId
	 * @param assessmentType
	 * @param modifiedSince
	 * @param connection
	 *            Connection to use.
	 * @return assessments List of assessments.
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public List<Assessment> loadAssessmentsByCourseIdAndType(Id courseId,
			AsiMetadata.BbmdAssessmentType assessmentType, Calendar modifiedSince, Connection connection)
			throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load the ids of the assessments by course id and assessment type.
	 * 
	 * @param courseId
	 * @param assessmentType
	 * @return assessmentIds set of assessment ids
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public Set<Id> loadAssessmentIdsByCourseIdAndType(Id courseId,
			AsiMetadata.BbmdAssessmentType assessmentType) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load assessments that have no sections by course id and assessment type.
	 * Aggregate questions are added to sections so this method will not find
	 * the them.
	 * 
	 * @param courseId
	 * @param assessmentType
	 * @return assessments List of assessments.
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public List<Assessment> loadUnusedAssessmentsByCourseIdAndType(Id courseId,
			AsiMetadata.BbmdAssessmentType assessmentType) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load assessments that have no sections by course id and assessment type.
	 * Aggregate questions are added to sections so this method will not find
	 * the them.
	 * 
	 * @param courseId
	 * @param assessmentType
	 * @param connection
	 *            Connection to use.
	 * @return assessments List of assessments.
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public List<Assessment> loadUnusedAssessmentsByCourseIdAndType(Id courseId,
			AsiMetadata.BbmdAssessmentType assessmentType, Connection connection) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load a section by primary key.
	 * 
	 * @param id
	 *            Primary key
	 * @return section Section object.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public Section loadSectionById(Id id) throws KeyNotFoundException, PersistenceException;

	/**
	 * Load a section by primary key.
	 * 
	 * @param id
	 *            Primary key
	 * @param connection
	 *            Connection to use.
	 * @return section Section object.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public Section loadSectionById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

	/**
	 * Load a section by IMSResourceIdentifier
	 * 
	 * @param imsResourceId
	 *            IMSResourceIdentifier
	 * @return section Section object.
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public Section loadSectionByImsResourceId(ImsResourceIdentifier imsResourceId) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load a section by IMSResourceIdentifier
	 * 
	 * @param imsResourceId
	 *            IMSResourceIdentifier
	 * @param connection
	 *            Connection to use.
	 * @return section Section object.
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public Section loadSectionByImsResourceId(ImsResourceIdentifier imsResourceId, Connection connection)
			throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Loads a list of sections which are direct children (parent) of the given
	 * assessment or section.
	 * 
	 * @param containerId
	 *            Primary key of a container
	 * @return List of sections.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public List<Section> loadSectionsByContainerId(Id containerId) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads a list of sections which are direct children (parent) of the given
	 * assessment or section.
	 * 
	 * @param containerId
	 *            Primary key of a container
	 * @return List of sections.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public List<Section> loadSectionsByContainerId(Id containerId, Connection connection)
			throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Loads a list of sections ids which are direct children (parent) of the
	 * given assessment or section.
	 * 
	 * @param containerId
	 *            Primary key of a container
	 * @return List of sections.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public Set<Id> loadSectionsIdsByContainerId(Id containerId) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads a list of sections ids which are direct children (parent) of the
	 * given assessment or section.
	 * 
	 * @param containerId
	 *            Primary key of a container
	 * @return List of sections.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public Set<Id> loadSectionsIdsByContainerId(Id containerId, Connection connection)
			throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load an item by primary key.
	 * 
	 * @param id
	 *            Primary key
	 * @return item Item object.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public Item loadItemById(Id id) throws KeyNotFoundException, PersistenceException;

	/**
	 * Load an item by primary key. If it is already in the cached list return
	 * that instead
	 * 
	 * @param id
	 *            Primary key
	 * @return item Item object.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public Item loadCachedItemById(Id id, Connection connection, Set<Id> cachedParents) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load an item by primary key.
	 * 
	 * @param id
	 *            Primary key
	 * @param connection
	 *            Connection to use.
	 * @return item Item object.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public Item loadItemById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

	/**
	 * Load an item by imsResourceIdentifier
	 * 
	 * @param imsResourceId
	 *            IMS Resource Identifier
	 * @return item Item object.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public Item loadItemByImsResourceId(ImsResourceIdentifier imsResourceId) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load an item by imsResourceIdentifier
	 * 
	 * @param imsResourceId
	 *            IMS Resource Identifier
	 * @param connection
	 *            Connection to use.
	 * @return item Item object.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public Item loadItemByImsResourceId(ImsResourceIdentifier imsResourceId, Connection connection)
			throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load a list of Items by primary key of the associated container.
	 * 
	 * @param containerId
	 *            Primary key of a section object.
	 * @return items List of item objects.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public List<Item> loadItemsByContainerId(Id containerId) throws KeyNotFoundException, PersistenceException;

	/**
	 * Load a list of Items by primary key of the associated container.
	 * 
	 * @param containerId
	 *            Primary key of a section object.
	 * @param connection
	 *            Connection to use.
	 * @return items List of item objects.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public List<Item> loadItemsByContainerId(Id containerId, Connection connection) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load a list of AsiObjects by primary key of the associated container.
	 * 
	 * @param containerId
	 *            Primary key of a section asi object.
	 * @return asiobjects List of asi objects.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public List<AsiObject> loadAsiObjectsByContainerId(Id containerId) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load a list of AsiObjects by primary key of the associated container.
	 * 
	 * @param containerId
	 *            Primary key of a section asi object.
	 * @param connection
	 *            Connection to use.
	 * @return asiobjects List of asi objects.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public List<AsiObject> loadAsiObjectsByContainerId(Id containerId, Connection connection)
			throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load all of the descendants below the ancestor at the exact depth. If the
	 * depth is zero, just the ancestor will be returned.
	 * 
	 * @param ancestorId
	 *            Primary key of an ancestor asi object.
	 * @param depth
	 *            How many levels below the ancestorId to select
	 * @return asiObjects list of asi objects
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public List<AsiObject> loadAsiObjectsByAncestorIdToDepth(Id ancestorId, int depth) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load all of the descendants below the ancestor at the exact depth. If the
	 * depth is zero, just the ancestor will be returned.
	 * 
	 * @param ancestorId
	 *            Primary key of an ancestor asi object.
	 * @param depth
	 *            How many levels below the ancestorId to select
	 * @param connection
	 *            Connection to use.
	 * @return asiObjects list of asi objects
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public List<AsiObject> loadAsiObjectsByAncestorIdToDepth(Id ancestorId, int depth, Connection connection)
			throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Loads a random list of question asiobjects which are ancestors of the
	 * given section or assessment. If questionTypes is specified, it will only
	 * load questions of that type.
	 * 
	 * @param poolId
	 *            Primary key of a section or assessment
	 * @param numItems
	 *            Number of random items the pool should have in it.
	 * @param questionTypes
	 *            Types of questions to load.
	 * @return List of asi objects.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public List<AsiObject> loadRandomQuestionAsiObjectsFromPool(Id poolId, int numItems,
			AsiMetadata.BbmdQuestionType[] questionTypes) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads a random list of question asiobjects which are ancestors of the
	 * given section or assessment. If questionTypes is specified, it will only
	 * load questions of that type.
	 * 
	 * @param poolId
	 *            Primary key of a section or assessment
	 * @param numItems
	 *            Number of random items the pool should have in it.
	 * @param questionTypes
	 *            Types of questions to load.
	 * @param connection
	 *            Connection to use.
	 * @return List of asi objects.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public List<AsiObject> loadRandomQuestionAsiObjectsFromPool(Id poolId, int numItems,
			AsiMetadata.BbmdQuestionType[] questionTypes, Connection connection) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Loads a list of unused section that the given blockId is a child of and
	 * ancestorId is an ancestor of. If assessmentType is specified, it will
	 * only load sections of that type.
	 * 
	 * @param courseId
	 *            Primary key of a course
	 * @param blockId
	 *            Block that this section must be under in the course
	 *            course/aggregator/block/section
	 * @param ancestorId
	 *            Ancestor that this section must be under
	 * @param assessmentType
	 *            Types of assessments to load.
	 * 
	 * @return List of asi objects.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public List<AsiObject> loadAsiObjectsByRandomBlockAvailability(Id courseId, Id blockId, Id ancestorId,
			AsiMetadata.BbmdAssessmentType assessmentType) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads a list of unused section that the given blockId is a child of and
	 * ancestorId is an ancestor of. If assessmentType is specified, it will
	 * only load sections of that type.
	 * 
	 * @param courseId
	 *            Primary key of a course
	 * @param blockId
	 *            Block that this section must be under in the course
	 *            course/aggregator/block/section
	 * @param ancestorId
	 *            Ancestor that this section must be under
	 * @param assessmentType
	 *            Types of assessments to load.
	 * @param connection
	 *            Connection to use.
	 * 
	 * @return List of asi objects.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public List<AsiObject> loadAsiObjectsByRandomBlockAvailability(Id courseId, Id blockId, Id ancestorId,
			AsiMetadata.BbmdAssessmentType assessmentType, Connection connection) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * This method with filter out all the assessments, sections, items that
	 * don't have the criteria.
	 * 
	 * @param ancestorIds
	 * @param questionTypes
	 * @param categoryIds
	 * @param topics
	 * @param levelsOfDifficulty
	 * @param keywords
	 * @return loadIdsFromSearch Returns search filtered by the list of
	 *         BbmdQuestionType.
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public Set<Id> loadIdsFromSearch(List<Id> ancestorIds, List<AsiMetadata.BbmdQuestionType> questionTypes,
			List<Id> categoryIds, List<Id> topics, List<Id> levelsOfDifficulty,
			List<Id> keywords, Connection connection) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads the first AsiObject object that matches the criterion
	 * 
	 * @param criteria
	 *            Selection criterion.
	 * @return asiobject AsiObject object that matches the criterion
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public AsiObject loadAsiObjectByCriteria(SelectionCriteria criteria) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Loads the first AsiObject object that matches the criterion
	 * 
	 * @param criteria
	 *            Selection criterion.
	 * @param connection
	 *            Connection to use.
	 * @return asiobject AsiObject object that matches the criterion
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed to read the object
	 */
	public AsiObject loadAsiObjectByCriteria(SelectionCriteria criteria, Connection connection)
			throws KeyNotFoundException, PersistenceException;

	/**
	 * Return a list of AsiObjects that match the {@link SelectionCriteria}.
	 * 
	 * @param criteria
	 *            Selection criteria, typically generated by one of the factory
	 *            methods of {@link SelectionCriteria} extensions.
	 * @return list of AsiObjects that match the {@link SelectionCriteria}
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public List<AsiObject> loadAsiObjectsByCriteria(SelectionCriteria criteria) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Return a list of AsiObjects that match the {@link SelectionCriteria}.
	 * 
	 * @param criteria
	 *            Selection criteria, typically generated by one of the factory
	 *            methods of {@link SelectionCriteria} extensions.
	 * @param connection
	 *            Connection to use.
	 * @return list of AsiObjects that match the {@link SelectionCriteria}
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public List<AsiObject> loadAsiObjectsByCriteria(SelectionCriteria criteria, Connection connection)
			throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Return the number of AsiObjects that match the {@link SelectionCriteria}.
	 * 
	 * @param criteria
	 *            Selection criteria, typically generated by one of the factory
	 *            methods of {@link SelectionCriteria} extensions.
	 * @return count of AsiObjects that match the {@link SelectionCriteria}
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public int loadAsiObjectCountByCriteria(SelectionCriteria criteria) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Return the number of AsiObjects that match the {@link SelectionCriteria}.
	 * 
	 * @param criteria
	 *            Selection criteria, typically generated by one of the factory
	 *            methods of {@link SelectionCriteria} extensions.
	 * @param connection
	 *            Connection to use.
	 * @return count of AsiObjects that match the {@link SelectionCriteria}
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public int loadAsiObjectCountByCriteria(SelectionCriteria criteria, Connection connection)
			throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Loads a list of QuestionBlocks from database by course id.
	 * 
	 * @param courseId
	 *            Primary key of the course
	 * @return List of AsiObject that represent a question block.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed from DB.
	 */
	public List<AsiObject> loadQuestionBlocksByCourseId(Id courseId) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Loads a list of QuestionBlocks from database by course id
	 * 
	 * @param courseId
	 *            Primary key of the course
	 * @param connection
	 *            Connection to use.
	 * @return List of AsiObject that represent a question block.
	 * @throws KeyNotFoundException
	 *             If the primary key could not be found.
	 * @throws PersistenceException
	 *             Failed from DB.
	 */
	public List<AsiObject> loadQuestionBlocksByCourseId(Id courseId, Connection connection)
			throws KeyNotFoundException,
			PersistenceException;
}
