/*
 * Implements ItemCategoryDbLoader with SimpleSelectQuery filters on ItemCategoryDbMap, passed to
 * NewBaseDbLoader's loadObject or loadList, plus one raw JDBC count. Each overload without a
 * connection delegates with null. Filters use mapped property names: CategoryId for the category
 * and AsiObjectId for the question.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.ItemCategory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.ItemCategoryDbLoader;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

public class ItemCategoryDbLoaderImpl extends NewBaseDbLoader<ItemCategory>
    implements ItemCategoryDbLoader
{
  @Override
  public ItemCategory loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public ItemCategory loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ItemCategoryDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  @Override
  public List<ItemCategory> loadByCategoryId(Id categoryId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCategoryId(categoryId, null);
  }

  @Override
  public List<ItemCategory> loadByCategoryId(Id categoryId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ItemCategoryDbMap.MAP);
    query.addWhere("CategoryId", categoryId);
    return super.loadList(query, con);
  }

  @Override
  public List<ItemCategory> loadByQuestionId(Id questionId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByQuestionId(questionId, null);
  }

  @Override
  public List<ItemCategory> loadByQuestionId(Id questionId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ItemCategoryDbMap.MAP);
    // The question id is matched through the AsiObjectId property of the link map.
    query.addWhere("AsiObjectId", questionId);
    return super.loadList(query, con);
  }
  
  @Override
  public ItemCategory loadByCategoryIdAndQuestionId(Id categoryId, Id questionId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCategoryIdAndQuestionId(categoryId, questionId, null);
  }

  @Override
  public ItemCategory loadByCategoryIdAndQuestionId(Id categoryId, Id questionId,
      Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ItemCategoryDbMap.MAP);
    query.addWhere("CategoryId", categoryId);
    // Both filters together select one link, which loadObject returns as a single ItemCategory.
    query.addWhere("AsiObjectId", questionId);
    return super.loadObject(query, con);
  }

  
  @Override
  public int loadCountByCategoryId(Id categoryId) throws KeyNotFoundException,
      PersistenceException
  {
    return loadCountByCategoryId(categoryId, null);
  }

  @Override
  public int loadCountByCategoryId(Id categoryId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Counts with raw SQL against item_category. count(1) always yields exactly one row, so a
    // category with no links gives 0 rather than an exception.
    JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from item_category where category_pk1 = ? ");
    query.setId(1, categoryId);
    
    query.executeQuery();
    try
    {
      // next() moves onto that single row before getInt(1) reads the count.
      query.next();
      return query.getInt(1);
    }
    finally
    {
      // Closed in finally so the helper is released whether reading the count succeeds or throws.
      query.close();
    }
  }
}
