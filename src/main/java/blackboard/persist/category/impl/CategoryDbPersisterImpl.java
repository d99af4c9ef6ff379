/*
 * Stores and deletes Category records through NewBaseDbPersister, and updates a question's
 * category links in one transaction. The set-based persist opens its own connection, adds an
 * ItemCategory link for each category to add, then removes the link and the category row for each
 * category to delete, committing after both loops. Failures storing a link or deleting a category
 * row are swallowed. A failed link delete, or any other exception that escapes, rolls everything
 * back and is rethrown as PersistenceException.
 */
package blackboard.persist.category.impl;

import blackboard.data.ValidationException;
import blackboard.data.category.Category;
import blackboard.data.category.ItemCategory;
import blackboard.db.ConnectionManager;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.CategoryDbPersister;
import blackboard.persist.category.ItemCategoryDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

public class CategoryDbPersisterImpl extends
    NewBaseDbPersister<Category> implements CategoryDbPersister
{
  @Override
  public void persist(Category category) throws ValidationException,
      PersistenceException
  {
    persist(category, null);
  }

  @Override
  public void persist(Category category, Connection con)
      throws ValidationException, PersistenceException
  {
    super.doPersist(CategoryDbMap.MAP, category, con);
  }

  public void persist(
      Set<Category> categoriesToBeDeleted, Set<Category> categoriesToBeAdded, Id questionId)
      throws ValidationException, PersistenceException
  {
    Connection con = null;
    BbPersistenceManager bbPm =
        PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    ConnectionManager connMgr =
        ((DatabaseContainer) bbPm.getContainer()).getBbDatabase()
            .getConnectionManager();
    try
    {
      con = connMgr.getConnection();
      // Auto-commit is switched off so the adds and deletes commit or roll back together.
      con.setAutoCommit(false);
      
      ItemCategoryDbPersister icPersister =
          (ItemCategoryDbPersister) _pm.getPersister(ItemCategoryDbPersister.TYPE);

      // Adds run before deletes, so a category present in both sets gets its link created and then
      // removed again by the second loop.
      for(Category c : categoriesToBeAdded)
      {
        ItemCategory ic = new ItemCategory();
        ic.setQuestionId(questionId);
        ic.setCategoryId(c.getId());  
        // Failures to store a single association are ignored.
        try 
        {
          icPersister.persist(ic, con);
        }
        catch(PersistenceException pe)
        {
          continue;
        }
      }

      for(Category c : categoriesToBeDeleted)
      {
        // The link is removed before the category row; unlike the row delete below, a failure here
        // is not caught and aborts the whole update.
        icPersister.deleteByCategoryIdAndQuestionId(c.getId(), questionId, con);
        // Failures to delete the category itself are ignored.
        try 
        {
          deleteById(c.getId(), con);
        }
        catch(PersistenceException e) {}
      }
      
      con.commit();
      // Auto-commit is restored before the connection is released back to the manager.
      con.setAutoCommit(true);
    }
    catch(Exception e)
    {
      // If getConnection itself threw, con is still null; both calls then fail inside their own
      // try blocks, and the wrapping exception is still thrown.
      try {con.rollback();}catch(Exception ex) {}
      try {con.setAutoCommit(true);}catch(Exception ex) {}
      throw new PersistenceException("Could not update Category and its associations.", e);
    }
    finally 
    { 
      // Runs on success and on failure, so the connection is always handed back, even when it is
      // null.
      if(connMgr != null)
        connMgr.releaseConnection(con);
    }
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException,
      PersistenceException
  {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Deletion goes through the map's delete procedure, with the id as its only parameter.
    DeleteProcedureQuery query = new DeleteProcedureQuery(CategoryDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  
  private static class DeleteAllItemCategoriesQuery extends StoredProcedureQuery
  {
    private final Id _itemId;

    /**
     * Deletes all ItemCategory rows given an Item id
     * @param itemId
     */
    public DeleteAllItemCategoriesQuery(Id itemId)
    {
      super("item_category_rm");
      addInputParameter("qti_asi_data_pk1");
      _itemId = itemId;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      // The id is bound at the position the procedure reports for qti_asi_data_pk1, so the
      // parameter order comes from getColumnPosition.
      Bb5Util.setId(stmt, getColumnPosition("qti_asi_data_pk1"), _itemId);
    }
  }
}
