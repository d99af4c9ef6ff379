/*
 * Declares the read-only lookups for Category records: by id, by course, by question, by pool, and
 * by title, several of them also filtered by CategoryType. Every lookup except the pool one comes
 * in a pair, one form taking a java.sql.Connection so it can run inside a caller's transaction and
 * one without. CategoryDbLoaderImpl has the form without a connection call the other with null.
 * Callers obtain an instance through the Default factory, which is keyed by TYPE.
 */
package blackboard.persist.category;

import blackboard.data.category.Category;
import blackboard.data.category.Category.CategoryType;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface CategoryDbLoader extends Loader
{
  /**
   * Type of this loader (for objects who need the type but are unable to use Java
   * generics for the type parameter).
   */
  public static final String TYPE = "CategoryDbLoader";

  /**
   * Default factory instance.
   */
  public static final DbLoaderFactory<CategoryDbLoader> Default = DbLoaderFactory
      .newInstance(CategoryDbLoader.class, CategoryDbLoader.TYPE);

  /**
   * Returns a single Category rather than a list, and declares KeyNotFoundException for an id with
   * no matching row.
   */
  public Category loadById(Id id) throws KeyNotFoundException,
      PersistenceException;

  public Category loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public List<Category> loadByCourseId(Id courseId) throws KeyNotFoundException,
      PersistenceException;

  public List<Category> loadByCourseId(Id courseId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public List<Category> loadByCourseIdAndCategoryType(Id courseId, CategoryType type)
      throws KeyNotFoundException, PersistenceException;

  public List<Category> loadByCourseIdAndCategoryType(Id courseId, CategoryType type, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public List<Category> loadByQuestionIdAndCategoryType(Id questionId, CategoryType type)
      throws KeyNotFoundException, PersistenceException;

  public List<Category> loadByQuestionIdAndCategoryType(Id questionId, CategoryType type, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public List<Category> loadByQuestionId(Id id) throws KeyNotFoundException, 
      PersistenceException;

  public List<Category> loadByQuestionId(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException;

  /**
   * The only lookup with no overload that omits the connection, so callers must always pass one;
   * CategoryDbLoaderImpl hands it to the persistence manager.
   */
  public List<Category> loadByPoolIdCourseIdAndCategoryType(Id poolId, Id courseId, CategoryType type, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads and returns the Category having the given title and Category type.
   * 
   * @param title
   * @param categoryType
   * @return Category
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public Category loadByTitleAndCategoryType(String title, CategoryType categoryType) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Connection-taking form of the title lookup; CategoryDbLoaderImpl filters on both Title and
   * Type and loads a single object, so the pair is expected to be unique.
   */
  public Category loadByTitleAndCategoryType(String title, CategoryType categoryType, Connection conn) throws KeyNotFoundException, PersistenceException;
}
