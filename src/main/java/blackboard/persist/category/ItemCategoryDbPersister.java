package blackboard.persist.category;

import blackboard.data.ValidationException;
import blackboard.data.category.ItemCategory;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Persister for ItemCategory records, each of which links one category to one question.
 */
public interface ItemCategoryDbPersister extends Persister
{
  /**
   * Type of this persister (for objects who need the type but are unable to use Java
   * generics for the type parameter).
   */
  public static final String TYPE = "ItemCategoryDbPersister";

  /**
   * Default factory instance.
   */
  public static final DbPersisterFactory<ItemCategoryDbPersister> Default = DbPersisterFactory
      .newInstance(ItemCategoryDbPersister.class, ItemCategoryDbPersister.TYPE);

  /**
   * Inserts or updates the link.
   */
  public void persist(ItemCategory itemCategory) throws ValidationException, PersistenceException;

  public void persist(ItemCategory itemCategory, Connection con) throws ValidationException, PersistenceException;

  /**
   * Removes the link between this category and this question.
   */
  public void deleteByCategoryIdAndQuestionId(Id categoryId, Id questionId) throws PersistenceException;

  public void deleteByCategoryIdAndQuestionId(Id categoryId, Id questionId, Connection con)
      throws PersistenceException;
}
