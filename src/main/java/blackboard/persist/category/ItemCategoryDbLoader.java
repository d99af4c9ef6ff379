/*
 * Declares lookups for ItemCategory records, the links between a category and a question: by link
 * id, by category, by question and by the category and question pair, plus a count of links for
 * one category. Each lookup has an overload taking a java.sql.Connection for use inside a caller's
 * transaction, and ItemCategoryDbLoaderImpl routes the other overload there with null.
 */
package blackboard.persist.category;

import blackboard.data.category.ItemCategory;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface ItemCategoryDbLoader extends Loader
{
  /**
   * Type of this loader (for objects who need the type but are unable to use Java
   * generics for the type parameter).
   */
  public static final String TYPE = "ItemCategoryDbLoader";

  /**
   * Default factory instance.
   */
  public static final DbLoaderFactory<ItemCategoryDbLoader> Default = DbLoaderFactory
      .newInstance(ItemCategoryDbLoader.class, ItemCategoryDbLoader.TYPE);

  public ItemCategory loadById(Id id) throws KeyNotFoundException,
      PersistenceException;

  public ItemCategory loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public List<ItemCategory> loadByCategoryId(Id categoryId)
      throws KeyNotFoundException, PersistenceException;

  public List<ItemCategory> loadByCategoryId(Id categoryId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public List<ItemCategory> loadByQuestionId(Id questionId)
      throws KeyNotFoundException, PersistenceException;

  public List<ItemCategory> loadByQuestionId(Id questionId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Returns one link rather than a list, because a given category and question pair is looked up
   * as a single match.
   */
  public ItemCategory loadByCategoryIdAndQuestionId(Id categoryId, Id questionId)
      throws KeyNotFoundException, PersistenceException;

  public ItemCategory loadByCategoryIdAndQuestionId(Id categoryId, Id questionId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a number instead of objects; ItemCategoryDbLoaderImpl counts item_category rows by
   * category_pk1.
   */
  public int loadCountByCategoryId(Id categoryId)
      throws KeyNotFoundException, PersistenceException;

  public int loadCountByCategoryId(Id categoryId, Connection con)
      throws KeyNotFoundException, PersistenceException;

}
