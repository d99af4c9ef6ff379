package blackboard.persist.category;

import blackboard.data.ValidationException;
import blackboard.data.category.Category;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;
import java.util.Set;

/**
 * Persister for Category records. The forms taking a Connection run on the caller's connection.
 */
public interface CategoryDbPersister extends Persister
{
  /**
   * Type of this persister (for objects who need the type but are unable to use Java
   * generics for the type parameter).
   */
  public static final String TYPE = "CategoryDbPersister";

  /**
   * Default factory instance.
   */
  public static final DbPersisterFactory<CategoryDbPersister> Default = DbPersisterFactory
      .newInstance(CategoryDbPersister.class, CategoryDbPersister.TYPE);

  /**
   * Inserts or updates the category.
   */
  public void persist(Category category) throws ValidationException, PersistenceException;

  public void persist(Category category, Connection con) throws ValidationException, PersistenceException;

  /**
   * Links the question to each category of categoriesToBeAdded, then unlinks it from each category
   * of categoriesToBeDeleted and deletes those categories where nothing else uses them.
   */
  public void persist(Set<Category> categoriesToBeDeleted, Set<Category> categoriesToBeAdded, Id questionId)
      throws ValidationException, PersistenceException;

  /**
   * Deletes the category; this fails while questions are still linked to it.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
