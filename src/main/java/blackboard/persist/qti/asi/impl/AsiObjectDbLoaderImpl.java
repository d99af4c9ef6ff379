/*
 * Loads QTI assessment objects (assessments, sections, items and untyped ASI rows) from the ASI
 * table. Each public loader builds a SelectionCriteria and hands it to one of three private query
 * classes, which the base loader or the persistence manager runs. Most loaders come in pairs: one
 * form passes a null connection to a form that takes an explicit Connection. The typed loaders add
 * a "bbmd_asi_type" metadata filter and cast the result of AsiObjects.invert to the requested
 * type. The QtiCacheInfo methods do no caching.
 */
package blackboard.persist.qti.asi.impl;

import blackboard.base.AppVersion;
import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.AsiObjects;
import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.data.qti.asi.item.Item;
import blackboard.data.qti.asi.section.Section;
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
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingUtils;
import blackboard.persist.qti.QtiCacheInfo;
import blackboard.persist.qti.asi.AsiObjectDbLoader;
import blackboard.persist.qti.asi.criteria.AncestorTreeCriterion;
import blackboard.persist.qti.asi.criteria.AncestorTreeInCriterion;
import blackboard.persist.qti.asi.criteria.AvailableObjectBankCriterion;
import blackboard.persist.qti.asi.criteria.CategoryInCriterion;
import blackboard.persist.qti.asi.criteria.ContainerIdCriterion;
import blackboard.persist.qti.asi.criteria.CourseIdCriterion;
import blackboard.persist.qti.asi.criteria.DescendantIdCriterion;
import blackboard.persist.qti.asi.criteria.IdCriterion;
import blackboard.persist.qti.asi.criteria.MetadataCriterion;
import blackboard.persist.qti.asi.criteria.OrCriterion;
import blackboard.persist.qti.asi.criteria.PliridCriterion;
import blackboard.persist.qti.asi.criteria.SelectionCriteria;
import blackboard.util.ImsResourceIdentifier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Typing NewBaseDbLoader on AsiObject makes loadObject and loadList return unmarshalled ASI rows,
 * which the typed loaders then invert and cast.
 */
public class AsiObjectDbLoaderImpl extends NewBaseDbLoader<AsiObject>implements AsiObjectDbLoader, QtiCacheInfo
{
	public void init(BbPersistenceManager pm, AppVersion appVersion)
	{
		super.init(pm, appVersion);
	}


	public Assessment loadAssessmentById(Id id) throws KeyNotFoundException, PersistenceException
	{
		// Delegates with a null connection, as the other overloads without a Connection argument
		// in this class do.
		return loadAssessmentById(id, null);
	}


	public Assessment loadAssessmentById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SelectionCriteria criteria = new SelectionCriteria();
		// Matches on the primary key; the type filter on the next line keeps section and item rows
		// with that id out of the match.
		criteria.setParameterCriterion(new IdCriterion(id));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.ASSESSMENT));

		AsiObject asiObject = loadAsiObjectByCriteria(criteria, con);
		// AsiObjects.invert turns the generic row into its typed form, and the cast assumes the
		// type filter above held.
		return (Assessment) AsiObjects.invert(asiObject);
	}


	public Assessment loadAssessmentByImsResourceId(ImsResourceIdentifier id) throws KeyNotFoundException, PersistenceException
	{
		return loadAssessmentByImsResourceId(id, null);
	}


	public Assessment loadAssessmentByImsResourceId(ImsResourceIdentifier id, Connection con) throws KeyNotFoundException,
      PersistenceException
	{
		SelectionCriteria criteria = new SelectionCriteria();
		// Matches on the given ImsResourceIdentifier instead of the primary key; otherwise the
		// same as loadAssessmentById.
		criteria.setParameterCriterion(new PliridCriterion(id));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.ASSESSMENT));

		AsiObject asiObject = loadAsiObjectByCriteria(criteria, con);
		return (Assessment) AsiObjects.invert(asiObject);
	}


	public Assessment loadAssessmentByDescendantId(Id descendantId) throws KeyNotFoundException, PersistenceException
	{
		return loadAssessmentByDescendantId(descendantId, null);
	}


	public Assessment loadAssessmentByDescendantId(Id descendantId, Connection con) throws KeyNotFoundException,
      PersistenceException
	{
		SelectionCriteria criteria = new SelectionCriteria();
		// Selects by the given descendant id; combined with the assessment-type filter, only
		// assessment rows qualify.
		criteria.setParameterCriterion(new DescendantIdCriterion(descendantId));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.ASSESSMENT));

		AsiObject asiObject = loadAsiObjectByCriteria(criteria, con);
		return (Assessment) AsiObjects.invert(asiObject);
	}


	public List<Assessment> loadAssessmentsByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
	{
		return loadAssessmentsByCourseId(courseId, null);
	}


	public List<Assessment> loadAssessmentsByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SelectionCriteria criteria = new SelectionCriteria();
		// Selects every ASI row for the course; the type filter narrows it to assessments.
		criteria.setParameterCriterion(new CourseIdCriterion(courseId));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.ASSESSMENT));

		List<AsiObject> asiObjects = loadAsiObjectsByCriteria(criteria, con);
		// The list is converted to an array so it can be inverted in one call; Arrays.asList then
		// wraps that array in a fixed-size list, so callers cannot add or remove elements.
		List assessments = Arrays.asList(AsiObjects.invert(asiObjects.toArray(new AsiObject[0])));
		return assessments;
	}



	public List<Assessment> loadAssessmentsByCourseIdAndType(Id courseId, AsiMetadata.BbmdAssessmentType bbAssessmentType, Calendar modifiedSince)
	    throws KeyNotFoundException, PersistenceException
	{
		return loadAssessmentsByCourseIdAndType(courseId, bbAssessmentType, modifiedSince, null);
	}

	public List<Assessment> loadAssessmentsByCourseIdAndType(Id courseId, AsiMetadata.BbmdAssessmentType bbAssessmentType, Calendar modifiedSince,
	    Connection con) throws KeyNotFoundException, PersistenceException
	{
		SelectionCriteria criteria = new SelectionCriteria();
		criteria.setParameterCriterion(new CourseIdCriterion(courseId));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.ASSESSMENT));
		// Both filters are equality tests, so only assessments of exactly this BbmdAssessmentType
		// are returned.
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_assessmenttype", bbAssessmentType));
		// A null modifiedSince means no date filter at all.
		if (modifiedSince != null) 
		{
			// GT is strict, so an assessment whose bbmd_date_modified equals modifiedSince is left
			// out.
			criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.GT, "bbmd_date_modified", modifiedSince));
		}
		List<AsiObject> asiObjects = loadAsiObjectsByCriteria(criteria, con);
		List assessments = Arrays.asList(AsiObjects.invert(asiObjects.toArray(new AsiObject[0])));
		return assessments;
	}


	/**
	 * Has no Connection overload and passes null itself. It uses the id-only query, so just the
	 * primary keys are read.
	 */
	public Set<Id> loadAssessmentIdsByCourseIdAndType(Id courseId, AsiMetadata.BbmdAssessmentType bbAssessmentType) throws KeyNotFoundException, PersistenceException
	{
		SelectionCriteria criteria = new SelectionCriteria();
		criteria.setParameterCriterion(new CourseIdCriterion(courseId));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.ASSESSMENT));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_assessmenttype", bbAssessmentType));
		return loadAsiIdsByCriteria(criteria, null);
	}
		
	public List<Assessment> loadUnusedAssessmentsByCourseIdAndType(Id courseId, AsiMetadata.BbmdAssessmentType bbAssessmentType)
	    throws KeyNotFoundException, PersistenceException
	{
		return loadUnusedAssessmentsByCourseIdAndType(courseId, bbAssessmentType, null);
	}


	public List<Assessment> loadUnusedAssessmentsByCourseIdAndType(Id courseId, AsiMetadata.BbmdAssessmentType bbAssessmentType, Connection con)
	    throws KeyNotFoundException, PersistenceException
	{
		SelectionCriteria criteria = new SelectionCriteria();
		// Differs from loadAssessmentsByCourseIdAndType in the second CourseIdCriterion argument,
		// true, and in having no modified-since filter.
		criteria.setParameterCriterion(new CourseIdCriterion(courseId, true));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.ASSESSMENT));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_assessmenttype", bbAssessmentType));
		List<AsiObject> asiObjects = loadAsiObjectsByCriteria(criteria, con);
		List assessments = Arrays.asList(AsiObjects.invert(asiObjects.toArray(new AsiObject[0])));
		return assessments;
	}


	public Section loadSectionById(Id id) throws KeyNotFoundException, PersistenceException
	{
		return loadSectionById(id, null);
	}


	public Section loadSectionById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SelectionCriteria criteria = new SelectionCriteria();
		criteria.setParameterCriterion(new IdCriterion(id));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.SECTION));

		AsiObject asiObject = loadAsiObjectByCriteria(criteria, con);
		return (Section) AsiObjects.invert(asiObject);
	}


	public Section loadSectionByImsResourceId(ImsResourceIdentifier id) throws KeyNotFoundException, PersistenceException
	{
		return loadSectionByImsResourceId(id, null);
	}


	public Section loadSectionByImsResourceId(ImsResourceIdentifier id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SelectionCriteria criteria = new SelectionCriteria();
		criteria.setParameterCriterion(new PliridCriterion(id));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.SECTION));

		AsiObject asiObject = loadAsiObjectByCriteria(criteria, con);
		return (Section) AsiObjects.invert(asiObject);
	}


	public List<Section> loadSectionsByContainerId(Id containerId) throws KeyNotFoundException, PersistenceException
	{
		return loadSectionsByContainerId(containerId, null);
	}


	public List<Section> loadSectionsByContainerId(Id containerId, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SelectionCriteria criteria = new SelectionCriteria();
		// Selects the rows whose container is containerId, narrowed to sections by the type
		// filter.
		criteria.setParameterCriterion(new ContainerIdCriterion(containerId));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.SECTION));

		List<AsiObject> asiObjects = loadAsiObjectsByCriteria(criteria, con);
		List sections = Arrays.asList(AsiObjects.invert(asiObjects.toArray(new AsiObject[0])));
		return sections;
	}


	public Set<Id> loadSectionsIdsByContainerId(Id containerId) throws KeyNotFoundException, PersistenceException
  {
		return loadSectionsIdsByContainerId(containerId,null);
  }
	
	@Override
	public Set<Id> loadSectionsIdsByContainerId(Id containerId, Connection con) throws KeyNotFoundException, PersistenceException
  {
		SelectionCriteria criteria = new SelectionCriteria();
		criteria.setParameterCriterion(new ContainerIdCriterion(containerId));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.SECTION));

		// Same criteria as loadSectionsByContainerId, but only the ids are loaded, and they are
		// returned as an unordered set.
		return loadAsiIdsByCriteria(criteria, con);
  }


	public Item loadItemById(Id id) throws KeyNotFoundException, PersistenceException
	{
		return loadItemById(id, null);
	}


	public Item loadItemById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SelectionCriteria criteria = new SelectionCriteria();
		// Same pattern as the assessment and section loaders, with the type filter set to ITEM.
		criteria.setParameterCriterion(new IdCriterion(id));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.ITEM));

		AsiObject asiObject = loadAsiObjectByCriteria(criteria, con);
		return (Item) AsiObjects.invert(asiObject);
	}


	public Item loadItemByImsResourceId(ImsResourceIdentifier id) throws KeyNotFoundException, PersistenceException
	{
		return loadItemByImsResourceId(id, null);
	}


	public Item loadItemByImsResourceId(ImsResourceIdentifier id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SelectionCriteria criteria = new SelectionCriteria();
		criteria.setParameterCriterion(new PliridCriterion(id));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.ITEM));

		AsiObject asiObject = loadAsiObjectByCriteria(criteria, con);
		return (Item) AsiObjects.invert(asiObject);
	}


	public List<Item> loadItemsByContainerId(Id containerId) throws KeyNotFoundException, PersistenceException
	{
		return loadItemsByContainerId(containerId, null);
	}


	public List<Item> loadItemsByContainerId(Id containerId, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SelectionCriteria criteria = new SelectionCriteria();
		criteria.setParameterCriterion(new ContainerIdCriterion(containerId));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.ITEM));

		List<AsiObject> asiObjects = loadAsiObjectsByCriteria(criteria, con);
		List items = Arrays.asList(AsiObjects.invert(asiObjects.toArray(new AsiObject[0])));
		return items;
	}


	public List<AsiObject> loadAsiObjectsByContainerId(Id containerId) throws KeyNotFoundException, PersistenceException
	{
		return loadAsiObjectsByContainerId(containerId, null);
	}


	public List<AsiObject> loadAsiObjectsByContainerId(Id containerId, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SelectionCriteria criteria = new SelectionCriteria();
		// No type filter is added, so every ASI type under the container is returned, uninverted.
		criteria.setParameterCriterion(new ContainerIdCriterion(containerId));

		return loadAsiObjectsByCriteria(criteria, con);
	}

	public List<AsiObject> loadAsiObjectsByAncestorIdToDepth(Id ancestorId, int depth) throws KeyNotFoundException, PersistenceException
	{
		return loadAsiObjectsByAncestorIdToDepth(ancestorId, depth, null);
	}

	public List<AsiObject> loadAsiObjectsByAncestorIdToDepth(Id ancestorId, int depth, Connection con) throws KeyNotFoundException,
      PersistenceException
	{
		// Uses a recursive tree query rather than SelectionCriteria. A depth of Integer.MAX_VALUE
		// means no depth bound.
		LoadByAncestorIdToDepthQuery query = new LoadByAncestorIdToDepthQuery(ancestorId, depth);
		return super.loadList(query, con);
	}


	public List<AsiObject> loadRandomQuestionAsiObjectsFromPool(Id poolId, int numQuestions, AsiMetadata.BbmdQuestionType[] questionTypes)
	    throws KeyNotFoundException, PersistenceException
	{
		return loadRandomQuestionAsiObjectsFromPool(poolId, numQuestions, questionTypes, null);
	}


	public List<AsiObject> loadRandomQuestionAsiObjectsFromPool(Id poolId, int numQuestions, AsiMetadata.BbmdQuestionType[] questionTypes, Connection con)
	    throws KeyNotFoundException, PersistenceException
	{
		SelectionCriteria criteria = new SelectionCriteria();
		// Searches the pool's tree with the given bound; excluding the ancestor keeps the pool row
		// itself out of the candidates.
		AncestorTreeCriterion atCrit = new AncestorTreeCriterion(poolId, 3);
		atCrit.setAncestorIncluded(false);
		criteria.setParameterCriterion(atCrit);
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.ITEM));
		// A null or empty questionTypes array adds no question-type filter, so items of any
		// question type qualify.
		if (questionTypes != null && questionTypes.length > 0) 
		{
			// Each requested type becomes one EQ term inside a single OrCriterion, so an item
			// matches if it has any of the types.
			OrCriterion orCrit = new OrCriterion();
			for (AsiMetadata.BbmdQuestionType questionType : questionTypes)
			{
				orCrit.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_questiontype", questionType));
			}
			criteria.addLogicalCriterion(orCrit);
		}
		LoadAsiObjectQuery query = new LoadAsiObjectQuery(criteria);
		// A numQuestions of zero or less leaves the query unlimited, because the query applies the
		// limit only when it is above zero. Example: numQuestions 5 with 12 matching items yields
		// 5 items in random order.
		query.setReturnCount(numQuestions);
		query.setShuffleResults(true);

		return super.loadList(query, con);
	}

	

	public List<AsiObject> loadAsiObjectsByRandomBlockAvailability(Id id, Id ancestorId, Id courseId, AsiMetadata.BbmdAssessmentType assessmentType)
	    throws KeyNotFoundException, PersistenceException
	{
		return loadAsiObjectsByRandomBlockAvailability(id, ancestorId, courseId, assessmentType, null);
	}


	@SuppressWarnings("deprecation")
	public List<AsiObject> loadAsiObjectsByRandomBlockAvailability(Id id, Id ancestorId, Id courseId, AsiMetadata.BbmdAssessmentType assessmentType,
	    Connection con) throws KeyNotFoundException, PersistenceException
	{		
		SelectionCriteria criteria = new SelectionCriteria();
		// Availability is decided by AvailableObjectBankCriterion over the three ids; the metadata
		// filters then keep only assessments of the given assessment type.
		criteria.setParameterCriterion(new AvailableObjectBankCriterion(id,ancestorId,courseId));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.ASSESSMENT));
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_assessmenttype", assessmentType));
		return loadAsiObjectsByCriteria(criteria, con);
	}

	private boolean isNotEmptyList(List listData)
  {
	  // Null and empty both count as empty, so either one adds no filter in loadIdsFromSearch.
	  return (null!=listData && listData.size()>0);
  }

	@Override
	public Set<Id> loadIdsFromSearch(List<Id> ancestorIds, List<AsiMetadata.BbmdQuestionType> questionTypes,
	      List<Id> categoryIds, List<Id> topics, List<Id> levelsOfDifficulty,
	      List<Id> keywords, Connection con) throws KeyNotFoundException, PersistenceException
  {
		//search only below the given ancestors; without any, nothing is found
		if(null!=ancestorIds && ancestorIds.size()>0)
		{
			SelectionCriteria criteria = new SelectionCriteria();
			// Restricts the search to the trees below the listed ancestors.
			criteria.setParameterCriterion(new AncestorTreeInCriterion(ancestorIds));
			// Each non-empty list (categories, topics, difficulty levels, keywords) adds its own
			// CategoryInCriterion; a null or empty list adds none.
			if(isNotEmptyList(categoryIds))
			{
				criteria.addStructureCriterion(new CategoryInCriterion(categoryIds));				
			}
			if(isNotEmptyList(topics))
			{
				criteria.addStructureCriterion(new CategoryInCriterion(topics));								
			}
			if(isNotEmptyList(levelsOfDifficulty))
			{
				criteria.addStructureCriterion(new CategoryInCriterion(levelsOfDifficulty));												
			}
			if(isNotEmptyList(keywords))
			{
				criteria.addStructureCriterion(new CategoryInCriterion(keywords));																
			}
			// Only items are searched, whatever the other filters are.
			criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_asi_type", AsiMetadata.BbmdAsiType.ITEM));			
			// Question types are ORed together: an item of any listed type matches. A null or
			// empty list means any type.
			if (isNotEmptyList(questionTypes))
			{
				OrCriterion or = new OrCriterion();
				criteria.addLogicalCriterion(or);
				
				for(AsiMetadata.BbmdQuestionType qType: questionTypes)
				{
					or.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_questiontype", qType));					
				}
			}
			
			// Only ids are loaded, and duplicates collapse in the returned set.
			return loadAsiIdsByCriteria(criteria, con);
		}

		// Returns the immutable shared empty set, so callers must not try to add to it.
		return Collections.<Id>emptySet();
  }
	

	public AsiObject loadAsiObjectByCriteria(SelectionCriteria criteria) throws KeyNotFoundException, PersistenceException
	{
		return loadAsiObjectByCriteria(criteria, null);
	}

	public AsiObject loadAsiObjectByCriteria(SelectionCriteria criteria, Connection con) throws KeyNotFoundException, PersistenceException
	{
		LoadAsiObjectQuery query = new LoadAsiObjectQuery(criteria);
		// Uses the base single-object load with the same query class that the list loaders use.
		return super.loadObject(query, con);
	}


	public List<AsiObject> loadAsiObjectsByCriteria(SelectionCriteria criteria) throws KeyNotFoundException, PersistenceException
	{
		return loadAsiObjectsByCriteria(criteria, null);
	}


	public List<AsiObject> loadAsiObjectsByCriteria(SelectionCriteria criteria, Connection con) throws KeyNotFoundException, PersistenceException
	{		
		LoadAsiObjectQuery query = new LoadAsiObjectQuery(criteria);
		return super.loadList(query, con);
	}

	public Set<Id> loadAsiIdsByCriteria(SelectionCriteria criteria, Connection con) throws KeyNotFoundException, PersistenceException
	{
		// The id-only flag makes the query select and unmarshal just the primary key, so each
		// AsiObject here carries only its id.
		LoadAsiObjectQuery query = new LoadAsiObjectQuery(criteria, true);
		List<AsiObject> asiObjects = super.loadList(query, con);
		// A HashSet drops duplicate ids and loses the SQL order; no rows give an empty set.
		Set<Id> ids = new HashSet<Id>();		
		for(AsiObject ao : asiObjects)
		{
			ids.add(ao.getId());
		}
		return ids;
	}

	public List<AsiObject> loadQuestionBlocksByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
	{
		
		return loadQuestionBlocksByCourseId(courseId,null);
	}

	public List<AsiObject> loadQuestionBlocksByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SelectionCriteria criteria = new SelectionCriteria();
		criteria.setParameterCriterion(new CourseIdCriterion(courseId));
		// Filters on bbmd_sectiontype alone, with no bbmd_asi_type filter, so any course row whose
		// section type is QUESTION_BLOCK is returned.
		criteria.addMetadataCriterion(new MetadataCriterion(MetadataCriterion.MetadataOperator.EQ, "bbmd_sectiontype", AsiMetadata.BbmdSectionType.QUESTION_BLOCK));

		return loadAsiObjectsByCriteria(criteria, con);
	}

	public int loadAsiObjectCountByCriteria(SelectionCriteria criteria) throws KeyNotFoundException, PersistenceException
	{
		return loadAsiObjectCountByCriteria(criteria, null);
	}


	public int loadAsiObjectCountByCriteria(SelectionCriteria criteria, Connection con) throws KeyNotFoundException, PersistenceException
	{
		LoadAsiObjectCountQuery query = new LoadAsiObjectCountQuery(criteria);
		// Runs the query through the persistence manager directly; the count is read back from the
		// query object after it has run.
		_pm.runDbQuery(query, con);
		return query.getCount();
	}

	/**
	 * Renders a SelectionCriteria as a SELECT on the ASI table. It can return all mapped columns
	 * or only the primary key, and can cap the number of rows and shuffle their order.
	 */
	private static class LoadAsiObjectQuery extends SelectQuery
	{
		/**
		 * -1 means no limit; any value of zero or less has the same effect, since every check is
		 * "> 0".
		 */
		int _returnCount = -1;
		boolean _shuffleResults = false;

		SelectionCriteria _criteria = null;
		/**
		 * When true, both prepareStatement and processRow limit themselves to the primary-key
		 * mapping.
		 */
		boolean _idOnly = false;
		public LoadAsiObjectQuery(SelectionCriteria criteria)
		{
			_criteria = criteria;
		}
		public LoadAsiObjectQuery(SelectionCriteria criteria, boolean idOnly)
		{
			_criteria = criteria;
			_idOnly  = idOnly;
		}

		public void setReturnCount(int val)
		{
			_returnCount = val;
		}

		public void setShuffleResults(boolean val)
		{
			_shuffleResults = val;
		}

		protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
		{
			StringBuilder sqlColumns = new StringBuilder();
			DbObjectMap objMap = AsiObjectDbMap.getAsiObjectMapInstance();
			
			if(_idOnly)
			{
				// Wraps the single primary-key mapping in a list so the shared MappingUtils
				// column-list builder can render it with the "ASI" alias.
				List<DbMapping> primaryKey= new ArrayList<DbMapping>();
				primaryKey.add(objMap.getPrimaryKeyMapping());
				sqlColumns.append(MappingUtils.getSelectColumnListSql(primaryKey,"ASI",null));
			}
			else
			{
				sqlColumns.append(objMap.getSelectColumnListSql("ASI"));				
			}
			StringBuilder sqlTables = new StringBuilder();
			sqlTables.append(objMap.getTableName()).append(" ASI ");
			StringBuilder sql = new StringBuilder();
			
			// On SQL Server the criteria's WITH clauses are emitted first, because common table
			// expressions must come before the SELECT that uses them.
			if(getBbDatabase().isSqlServer())
				sql.append(_criteria.getWithClausesForMSSQL());
			
			// Oracle applies rownum before ORDER BY, so the limit is put on an outer query around
			// the ordered select. Example: a limit of 5 gives "select * from ( select ... order by
			// ... ) where rownum <=5".
			if(getBbDatabase().isOracle() && _returnCount >0)
			{
				sql.append(" select * from ( ");
			}
			
			sql.append("select ");
			
			// SQL Server caps the rows with TOP n. The count is written into the SQL text as a
			// literal int rather than bound as a parameter.
			if(getBbDatabase().isSqlServer() && _returnCount >0)
			{
				sql.append(" top "+_returnCount+" ");
			}
			
			sql.append(sqlColumns.toString());
			sql.append(" from ");
			sql.append(sqlTables.toString());
			sql.append(" where ").append(_criteria.toSql());
			sql.append(" order by  ");
			
			// The fixed order is parent, then position, then pk1. The pk1 tie-break makes rows
			// with equal parent and position come out in a stable order.
			if(!_shuffleResults)
			{
				sql.append("ASI.parent_pk1");
				// Oracle sorts nulls last in ascending order by default; NULLS FIRST puts rows
				// with no parent first, which SQL Server already does by default.
				if (getBbDatabase().isOracle())
					sql.append(" nulls first");		
				
				sql.append(", ASI.position, ASI.pk1 ");	
			}
			else
			{
				// Random order is drawn per row: newid() on SQL Server, dbms_random.random() on
				// Oracle.
				if(getBbDatabase().isSqlServer())
					sql.append("newid()");
				else if(getBbDatabase().isOracle())
					sql.append("dbms_random.random()");
			}
				
			
			if(getBbDatabase().isOracle() && _returnCount >0)
			{
				sql.append(" ) where rownum <="+_returnCount);
			}
			
			
			// The limit is a literal, so all placeholders come from the criteria, and marshal
			// binds them in the order toSql rendered them.
			PreparedStatement stmt = con.prepareStatement(sql.toString());
			_criteria.marshal(getContainer(), stmt, 0);
			return stmt;
		}


		protected void processRow(ResultSet rst) throws SQLException, PersistenceException
		{
			DbObjectMap objMap = AsiObjectDbMap.getAsiObjectMapInstance();
			// The id-only select returns just the primary-key column, so a map holding only that
			// mapping is built to match it.
			if(_idOnly)
			{
				DbObjectMap pkMap= new DbBbObjectMap(AsiObject.class,"qti_asi_data");
				pkMap.addMapping(objMap.getPrimaryKeyMapping());
				objMap = pkMap;
			}
			// A new unmarshaller is built for each row, bound to the "ASI" alias used in the
			// select list.
			DbBbObjectMapUnmarshaller asiObjectUnmarshaller = new DbBbObjectMapUnmarshaller(objMap, "ASI");

			asiObjectUnmarshaller.init(getContainer(), rst);
			AsiObject asiObject = (AsiObject) asiObjectUnmarshaller.unmarshall();

			// The base loader takes the rows from addResult, as a list for loadList or a single
			// object for loadObject.
			addResult(asiObject);
		}
	}


	/**
	 * Counts the ASI rows that match a SelectionCriteria, using the same WHERE text and parameter
	 * binding as LoadAsiObjectQuery.
	 */
	private static class LoadAsiObjectCountQuery extends SelectQuery
	{
		private final SelectionCriteria _criteria;
		/**
		 * Stays 0 if no row is processed.
		 */
		private int _count = 0;


		public LoadAsiObjectCountQuery(SelectionCriteria criteria)
		{
			_criteria = criteria;
		}


		public int getCount()
		{
			return _count;
		}


		protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
		{
			StringBuilder sql = new StringBuilder();
			// The WITH clauses go first on SQL Server here too, so criteria that rely on them
			// still work in the count.
			if(getBbDatabase().isSqlServer())
				sql.append(_criteria.getWithClausesForMSSQL());
	
			DbObjectMap objMap = AsiObjectDbMap.getAsiObjectMapInstance();
			sql.append("SELECT count(ASI.pk1)");
			sql.append(" FROM " + objMap.getTableName() + " ASI");
			sql.append(" WHERE " + _criteria.toSql());
			
			PreparedStatement stmt = con.prepareStatement(sql.toString());
			_criteria.marshal(getContainer(), stmt, 0);
			
			return stmt;
		}


		protected void processRow(ResultSet rst) throws SQLException
		{
			// A count query yields one row, and its single column holds the count.
			_count = rst.getInt(1);
		}
	}
	
	
	/**
	 * Loads an ancestor and its descendants down to a given depth. It uses CONNECT BY on Oracle
	 * and a recursive WITH query elsewhere, and orders rows by parent, position and pk1.
	 */
	private static class LoadByAncestorIdToDepthQuery extends UnmarshallSelectQuery
	{
		private Id _ancestorId = null;
		/**
		 * Integer.MAX_VALUE is the "no depth bound" value; the SQL and the binding code both test
		 * for it.
		 */
		private int _depth = Integer.MAX_VALUE;
		
		public LoadByAncestorIdToDepthQuery(Id ancestorId, int depth)
		{
			super();
			_ancestorId = ancestorId;
			_depth = depth;
		}
		
		@Override
		public void close()
		{
			super.close();
			// After the base cleanup, this drops the reference to the unmarshaller field inherited
			// from the base class.
			_um = null;
		}

		protected DbUnmarshaller createUnmarshaller()
		{
			return new DbBbObjectMapUnmarshaller(AsiObjectDbMap.getAsiObjectMapInstance(), "ASI");
		}

		protected Statement prepareStatement(Connection con) throws SQLException
		{
			DbObjectMap objMap = AsiObjectDbMap.getAsiObjectMapInstance();
			StringBuilder sql = new StringBuilder();
			
			if(getBbDatabase().isOracle())
			{						
				sql.append(" SELECT " + objMap.getSelectColumnListSql("ASI"));
				sql.append(" FROM " + objMap.getTableName() + " ASI ");
				// LEVEL is 1 for the START WITH row, so level-1 is the distance from the ancestor.
				// Example: depth 1 returns the ancestor and its direct children.
				if(Integer.MAX_VALUE!=_depth)
					sql.append(" WHERE level-1<=? ");			
				// Walks downward: each selected row's pk1 becomes the parent_pk1 of the next rows.
				sql.append(" CONNECT BY PRIOR ASI.pk1=ASI.parent_pk1 ");
				sql.append(" START WITH ASI.pk1 = ? ");
				
				sql.append(" ORDER BY ASI.parent_pk1 NULLS FIRST, ASI.position, ASI.pk1 ");
			}
			else
			{
				// The anchor row is the ancestor at lvl 1. Each recursive step adds the children
				// of rows already found, one level deeper.
				sql.append(" WITH qti_asi_data_tab ( pk1, lvl ) ");
				sql.append(" AS ");
				sql.append(" ( SELECT pk1, 1 lvl ");
				sql.append("     FROM " + objMap.getTableName() + " ASI ");
				sql.append("    WHERE ASI.pk1 = ? ");
				sql.append("    UNION ALL ");
				sql.append("   SELECT ASI.pk1, X.lvl + 1 lvl ");
				sql.append("     FROM " + objMap.getTableName() + " ASI, qti_asi_data_tab X ");
				sql.append("    WHERE ASI.parent_pk1 = X.pk1 ");
				// The bound is tested on the parent's level, so a row at lvl L gains children only
				// while L <= depth. Example: depth 1 gives the ancestor at lvl 1 and its children
				// at lvl 2, the same result as the Oracle branch.
				if(Integer.MAX_VALUE!=_depth)
					sql.append("      AND lvl <= ? ");
				// The CTE collects only pk1 and lvl; the full column list comes from joining back
				// to the table on pk1.
				sql.append(" ) SELECT " + objMap.getSelectColumnListSql("ASI"));
				sql.append(" FROM qti_asi_data ASI, qti_asi_data_tab ASY ");
				sql.append(" WHERE ASI.pk1 = ASY.pk1 ");
				sql.append("  ORDER BY ASI.parent_pk1, ASI.position, ASI.pk1 ");
			}
			
			PreparedStatement stmt = con.prepareStatement(sql.toString());
			// The binding order follows the placeholder order of each branch. On Oracle the depth
			// placeholder in WHERE comes before START WITH. Elsewhere the ancestor placeholder in
			// the anchor comes before the depth test.
			if(getBbDatabase().isOracle() && Integer.MAX_VALUE!=_depth)
			{
				DbUtil.setInteger(stmt, 1, _depth);
				Bb5Util.setId(stmt, 2, _ancestorId);
			}
			else if(getBbDatabase().isOracle() && Integer.MAX_VALUE==_depth)
			{
				Bb5Util.setId(stmt, 1, _ancestorId);
			}
			else if(Integer.MAX_VALUE!=_depth)
			{
				Bb5Util.setId(stmt, 1, _ancestorId);
				DbUtil.setInteger(stmt, 2, _depth);
				
			}
			else
			{
				Bb5Util.setId(stmt, 1, _ancestorId);
			}
			
			return stmt;
		}
		
	}

	public Item loadCachedItemById(Id id, Connection con, Set<Id> cachedContainers) throws KeyNotFoundException,
	      PersistenceException
	{
		// cachedContainers is ignored; every call does the same uncached load as loadItemById.
		return loadItemById(id,con);
	}


	/**
	 * Nothing to flush, because this loader keeps no cache.
	 */
	public void flushCache()
	{
		
	}


	public String getStatisticsHtml()
	{
		// A fixed message, since no statistics are gathered.
		return "No caching in this loader";
	}
	/**
	 * Accepts any size and does nothing with it.
	 */
	public void dynamicallyTuneCache(int desiredMinSize) {
		// Nothing in this so nothing to tune...
	}
}
