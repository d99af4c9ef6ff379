/*
 * Reads and deletes QtiBlockMapping rows, which link question blocks to questions and assessments.
 * Each method builds one query, binds its key and runs it. Most loads use named external queries
 * that return mapped objects. Those that need a count or a list of ids swap in a ResultHandler
 * that reads only the first column. Objects keep no state of their own, so each call stands alone.
 */
package blackboard.persist.qti.asi.impl;

import blackboard.data.qti.asi.AsiObject;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.qti.asi.QtiBlockMapping;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QtiBlockMappingDAO extends SimpleDAO<QtiBlockMapping>
{

  /**
   * Returns a new instance on each call rather than a shared one.
   */
  public static QtiBlockMappingDAO get()
  {
    return new QtiBlockMappingDAO();
  }

  public QtiBlockMappingDAO()
  {
    super(QtiBlockMapping.class);
  }

  /**
   * The mapping is built from annotations on QtiBlockMapping and is used by the loads and the
   * delete in this class.
   */
  public DbObjectMap getMap()
  {
    return AnnotationMappingFactory.getMap(QtiBlockMapping.class);
  }

  public List<QtiBlockMapping> loadAllByQuestionBlock(Id questionBlockId)
      throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "assessment/assessment/load.by.question.block.id", getMap());
    query.setValue("question_block_pk1", questionBlockId);
    query.run();
    return query.getResults();
  }
  
  
  public void deleteByBlockId(Id questionBlockId) throws PersistenceException
  {
    // Deletes every mapping row whose question_block_pk1 equals the given id, however many there
    // are.
    DeleteQuery dq = new DeleteQuery(getMap(), "question_block_pk1",
        questionBlockId);
    dq.run();
  }

  public int loadCountByQuestionId(Id questionId) throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "assessment/assessment/load.count.question.id", getMap());
    query.setValue("question_pk1", questionId);
    // Keeps only the first column of the first row, so a count of 3 becomes a one-element list
    // holding Integer 3.
    query.setResultHandler(new ResultHandler()
    {

      public List<Object> processResults(SelectQuery innerQuery, ResultSet rst)
          throws SQLException
      {
        List<Object> results = new ArrayList<Object>();
        if (rst.next())
          results.add(Integer.valueOf(rst.getInt(1)));
        return results;
      }
    });

    query.run();

    Integer count = (Integer) query.getResult();

    // The Integer is unboxed to int on return.
    return count;
  }

  public List<QtiBlockMapping> loadQuestionBlocksByQuestionId(Id questionId)
      throws PersistenceException
  {

    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "assessment/assessment/load.question.block.by.question.id", getMap());
    query.setValue("question_pk1", questionId);
    query.run();
    return query.getResults();
  }

  public List<Id> loadAssessmentIdsByQuestionId(Id questionId)
      throws PersistenceException
  {

    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "assessment/assessment/load.assessment.by.question.id", getMap());
    query.setValue("question_pk1", questionId);
    // Replaces the default row mapping, so the result is a list of ids rather than QtiBlockMapping
    // objects.
    query.setResultHandler(new ResultHandler()
    {
      public List<Object> processResults(SelectQuery innerQuery, ResultSet rst)
          throws SQLException, PersistenceException
      {
        List<Object> results = new ArrayList<Object>();
        while (rst.next())
        {
          // Each row's first column becomes an Id of the AsiObject data type; for example, a value
          // of 42 becomes an assessment Id with key 42.
          results.add(Id.generateId(AsiObject.DATA_TYPE, rst.getInt(1)));
        }
        return results;
      }
    });

    query.run();

    return query.getResults();
  }
  /**
   * Checks whether any question blocks in the given course use questions from the given
   * assessment.
   */
  public boolean doesBlocksUseQuestionsFromAssessmentId(Id assessmentId, Id courseId)
    throws PersistenceException
  {
    // A null or unset id is rejected before any query runs.
    if(assessmentId == null || !assessmentId.isSet())
      throw new IllegalArgumentException("assessmentId=" + assessmentId);

    // No mapping is passed here, because the handler below does all result processing.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
      "assessment/assessment_db_specific/load.count.blocks.using.assessment.id");
    query.setValue("assessment_pk1", assessmentId);
    query.setValue("course_pk1", courseId);
    query.setResultHandler(new ResultHandler()
    {
      public List<Object> processResults(SelectQuery innerQuery, ResultSet rst)
        throws SQLException
      {
        List<Object> results = new ArrayList<Object>();
        if (rst.next())
          results.add(Integer.valueOf(rst.getInt(1)));
        return results;
      }
    });

    query.run();

    // Any nonzero count means at least one block uses the assessment: a count of 2 gives true, and
    // 0 gives false.
    return ((Integer)query.getResult()).intValue() != 0;
  }
}
