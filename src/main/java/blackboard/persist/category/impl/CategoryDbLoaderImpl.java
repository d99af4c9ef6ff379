/*
 * Implements CategoryDbLoader by building queries against CategoryDbMap and handing them to the
 * NewBaseDbLoader base or to the persistence manager. Plain filters use SimpleSelectQuery with
 * mapped property names. The question and pool lookups load named external queries that add
 * further maps. The question-plus-type lookup uses a hand-written SQL join in a nested
 * SelectQuery. Each overload without a connection passes null for it.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.Category;
import blackboard.data.category.Category.CategoryType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.CategoryDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.qti.asi.impl.AsiObjectDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class CategoryDbLoaderImpl extends NewBaseDbLoader<Category>
    implements CategoryDbLoader
{
  @Override
  public Category loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public Category loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CategoryDbMap.MAP);
    // Filters on the mapped "id" property, and loadObject returns one Category.
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  @Override
  public List<Category> loadByCourseId(Id courseId) throws KeyNotFoundException,
      PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  @Override
  public List<Category> loadByCourseId(Id courseId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CategoryDbMap.MAP);
    // CourseId is a mapped property name, not a column name; loadList returns every category
    // stored for the course.
    query.addWhere("CourseId", courseId);
    return super.loadList(query, con);
  }

  @Override
  public List<Category> loadByCourseIdAndCategoryType(Id courseId, CategoryType type)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseIdAndCategoryType(courseId, type, null);
  }

  @Override
  public List<Category> loadByCourseIdAndCategoryType(Id courseId, CategoryType type, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CategoryDbMap.MAP);
    query.addWhere("CourseId", courseId);
    // Both filters apply, so only categories of the given type within the course are returned.
    query.addWhere("Type", type);
    return super.loadList(query, con);
  }

  public List<Category> loadByQuestionIdAndCategoryType(Id questionId, CategoryType type)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByQuestionIdAndCategoryType(questionId, type, null);
  }

  public List<Category> loadByQuestionIdAndCategoryType(Id questionId, CategoryType type, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The join with the link table needs custom SQL, so a dedicated query class is used instead of
    // SimpleSelectQuery.
    LoadByQuestionIdAndCategoryTypeQuery query = 
        new LoadByQuestionIdAndCategoryTypeQuery(questionId, type);
    return super.loadList(query, con);
  }

  
  @Override
  public List<Category> loadByQuestionId(Id questionId) throws KeyNotFoundException,
  PersistenceException
  {
    return loadByQuestionId(questionId, null);
  }


  @Override
  public List<Category> loadByQuestionId(Id questionId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance()
        .loadSelect("assessment/assessment/load.category.by.question.id", 
            CategoryDbMap.MAP);
      
    // The link map is added beside the category map so the named query can bind ItemCategory
    // fields; AsiObjectId receives the question id.
    query.addMap(ItemCategoryDbMap.MAP);
    query.setValue("AsiObjectId", questionId);
    // The query runs on con and its results are read afterwards, rather than going through the
    // base loader.
    _pm.runDbQuery(query, con);
    
    // Results are taken from the query object itself once runDbQuery has returned.
    return query.getResults();
  }

  @Override
  public List<Category> loadByPoolIdCourseIdAndCategoryType(Id poolId, Id courseId, CategoryType type, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance()
        .loadSelect("assessment/assessment/load.category.by.pool.type", 
            CategoryDbMap.MAP);
      
    // The AsiObject map is added so the named query can bind ContainerId, which receives the pool
    // id, alongside the category fields CourseId and Type.
    query.addMap(AsiObjectDbMap.getAsiObjectMapInstance());

    query.setValue("CourseId", courseId);
    query.setValue("Type", type);
    query.setValue("ContainerId", poolId);

    _pm.runDbQuery(query, con);
    
    return query.getResults();
  }
  @Override
  public Category loadByTitleAndCategoryType(String title, CategoryType categoryType)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByTitleAndCategoryType(title, categoryType, null);
  }

  public Category loadByTitleAndCategoryType(String title, CategoryType categoryType, Connection conn)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CategoryDbMap.MAP);
    // Title and Type together are meant to pick out one category, because loadObject returns a
    // single row.
    query.addWhere("Title", title);
    query.addWhere("Type", categoryType);
    return super.loadObject(query, conn);
  }

  

  /**
   * Loads the categories of one type that are attached to a question, ordered by category.
   */
  private static class LoadByQuestionIdAndCategoryTypeQuery extends SelectQuery
  {
    /**
     * The id and type are set once in the constructor and read by prepareStatement, and the
     * unmarshaller is created lazily on the first row.
     */
    Id _questionId = null;
    CategoryType _type = null;
    DbBbObjectMapUnmarshaller _categoryUnmarshaller;

    private LoadByQuestionIdAndCategoryTypeQuery(Id questionId, CategoryType type)
    {
      _questionId = questionId;
      _type = type;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sqlColumns = new StringBuilder();
      // Columns from both tables are selected under the aliases C and IC; the unmarshaller is
      // later told to read the C-prefixed ones.
      sqlColumns.append(CategoryDbMap.MAP.getSelectColumnListSql("C") + ", ");
      sqlColumns.append(ItemCategoryDbMap.MAP.getSelectColumnListSql("IC"));

      StringBuilder sqlTables = new StringBuilder();
      sqlTables.append(CategoryDbMap.MAP.getTableName() + " C, ");
      sqlTables.append(ItemCategoryDbMap.MAP.getTableName() + " IC");
      
      StringBuilder sql = new StringBuilder();
      sql.append("select " + sqlColumns.toString());
      sql.append(" from " + sqlTables.toString());
      // Parameter 1 is the question id and parameter 2 the category type string; rows are joined
      // on category_pk1 and sorted by the category column.
      sql.append(" where IC.qti_asi_data_pk1 = ? and ");
      sql.append("       C.pk1 = IC.category_pk1 and ");
      sql.append("       C.category_type = ? ");
      sql.append(" order by C.category");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      
      Bb5Util.setId(stmt, 1, _questionId);
      // The enum is turned into a string through the same mapping CategoryDbMap uses, so it
      // matches the stored category_type value.
      stmt.setString(2, CategoryDbMap.CATEGORY_TYPE_MAPPING.enumToString(_type));

      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException,
        PersistenceException
    {
      // The unmarshaller is built on the first row and reused, since the result set and its column
      // layout are the same for every row.
      if (null == _categoryUnmarshaller)
      {
        _categoryUnmarshaller =
            new DbBbObjectMapUnmarshaller(CategoryDbMap.MAP, "C");
        _categoryUnmarshaller.init(getContainer(), rst);
      }

      // Only the category part of each joined row is unmarshalled; the IC columns are selected but
      // not read here.
      Category category = (Category) _categoryUnmarshaller.unmarshall();
      addResult(category);
    }
  }
}
