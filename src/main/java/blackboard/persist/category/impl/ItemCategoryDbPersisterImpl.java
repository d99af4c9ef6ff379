/*
 * Stores and removes the links between categories and questions through ItemCategoryDbMap.MAP,
 * passing the work to the doPersist and runQuery methods of NewBaseDbPersister.
 */
package blackboard.persist.category.impl;

import blackboard.data.ValidationException;
import blackboard.data.category.ItemCategory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.ItemCategoryDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;

import java.sql.Connection;

/**
 * Each overload without a Connection passes null, which leaves the choice of connection to the
 * base persister.
 */
public class ItemCategoryDbPersisterImpl extends NewBaseDbPersister<ItemCategory>
    implements ItemCategoryDbPersister
{
  @Override
  public void persist(ItemCategory itemCategory) throws ValidationException, PersistenceException
  {
    persist(itemCategory, null);
  }

  @Override
  public void persist(ItemCategory itemCategory, Connection con)
      throws ValidationException, PersistenceException
  {
    // doPersist works from the same MAP as the delete below, so both act on table item_category.
    super.doPersist(ItemCategoryDbMap.MAP, itemCategory, con);
  }

  @Override
  public void deleteByCategoryIdAndQuestionId(Id categoryId, Id questionId) throws PersistenceException
  {
    deleteByCategoryIdAndQuestionId(categoryId, questionId, null);
  }

  @Override
  public void deleteByCategoryIdAndQuestionId(Id categoryId, Id questionId, Connection con)
      throws PersistenceException
  {
    // The filters take property names of ItemCategoryDbMap, which maps them to the columns
    // category_pk1 and qti_asi_data_pk1.
    SimpleDeleteQuery query = new SimpleDeleteQuery(ItemCategoryDbMap.MAP);
    query.addWhere("CategoryId", categoryId);
    query.addWhere("AsiObjectId", questionId);
    super.runQuery(query, con);
  }
}
