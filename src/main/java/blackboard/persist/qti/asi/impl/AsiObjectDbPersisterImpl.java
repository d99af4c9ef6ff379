/*
 * Saves, deletes, repositions and clones AsiObject rows in qti_asi_data. It uses the column map
 * from AsiObjectDbMap for plain persist and delete, and named stored procedures for repositioning,
 * cloning and the updates that touch parent rows. Each public operation has an overload without a
 * Connection that forwards null. The overload that takes a Connection passes it to every query it
 * runs, so all steps of one call share it. A save follows a fixed sequence: stamp the modified
 * date and align the XML with the row, persist the row, then run two procedures keyed by the saved
 * object's id.
 */
package blackboard.persist.qti.asi.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.qti.asi.AsiObject;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.qti.asi.AsiObjectDbPersister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.ImsResourceIdentifier;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;

/**
 * Each query helper below is a static nested StoredProcedureQuery that keeps its arguments in
 * final fields and binds them by parameter name in marshallParams.
 */
public class AsiObjectDbPersisterImpl extends NewBaseDbPersister <AsiObject> implements AsiObjectDbPersister
{
  /**
   * Names an external query definition loaded through ExternalQueryFactory, rather than SQL held
   * in this class.
   */
  private static String CLEAR_KEYWORDS_BY_COURSE_ID = "assessment/assessment/clear.question.keywords.by.courseid";

	@Override
	public void init(BbPersistenceManager pm, AppVersion appVersion)
	{
		super.init(pm, appVersion);
	}

  @Override
  public void persist(AsiObject object)
      throws ValidationException, PersistenceException
  {
    persist(object, null);
  }

  @Override
  public void persist(AsiObject object, Connection con)
      throws ValidationException, PersistenceException
  {
    // We do some things on the POJO first
    object.getMetadata().setDateModified(Calendar.getInstance());
    // The date is set before the row is written, so the stored bbmd_date_modified reflects this
    // save.
    object.alignXmlWithRow();
    // Now we pass it off to the base class to do the saving
    DbObjectMap objMap = AsiObjectDbMap.getAsiObjectMapInstance();
    super.doPersist(objMap, object, con);

    // Propagate the modification date and the maximum score to the parents
    UpdateAsiObjectParentBbmdDateModifiedQuery updtDmQuery =
        new UpdateAsiObjectParentBbmdDateModifiedQuery(object.getId());
    runQuery(updtDmQuery, con);

    UpdateAsiObjectParentQmdAbsoluteScoreMaxQuery updtAsmQuery =
        new UpdateAsiObjectParentQmdAbsoluteScoreMaxQuery(object.getId());
    runQuery(updtAsmQuery, con);
  }

  @Override
  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    DbObjectMap objMap = AsiObjectDbMap.getAsiObjectMapInstance();
    DeleteProcedureQuery query = new DeleteProcedureQuery(objMap);
    // The parameter name matches the "id" property of the primary key mapping in AsiObjectDbMap.
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  @Override
  public void deleteByImsResourceId(ImsResourceIdentifier id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteByImsResourceId(id, null);
  }

  @Override
  public void deleteByImsResourceId(ImsResourceIdentifier id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    DbObjectMap objMap = AsiObjectDbMap.getAsiObjectMapInstance();
    SimpleDeleteQuery query = new SimpleDeleteQuery(objMap);
    // Deletes by the plirid column rather than the key, so every row whose plirid matches the
    // identifier is removed.
    query.addWhere("PlirId", id);
    super.runQuery(query, con);
  }

  @Override
  public void reposition(Id id, int newPosition)
      throws KeyNotFoundException, PersistenceException
  {
    reposition(id,newPosition,null);
  }

  @Override
  public void reposition(Id id, int newPosition, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Reordering is left to the reposition_qti_asi_data procedure; this class only passes the row
    // key and the target position.
    RepositionAsiObjectQuery query = new RepositionAsiObjectQuery(id, newPosition);
    runQuery(query, con);
  }

  @Override
  public Id clone(Id id, Id parentId, Id courseId)
      throws KeyNotFoundException, PersistenceException
  {
    return clone(id, parentId, courseId, null);
  }

  @Override
  public Id clone(Id id, Id parentId, Id courseId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The procedure copies the row under parentId for courseId and reports the new key. getId
    // reads that key back after runQuery has finished.
    CloneAsiObjectQuery query = new CloneAsiObjectQuery(id, parentId, courseId);
    runQuery(query, con);
    return query.getId();
  }

  @Override
  public void clearKeyWordsAfterUpgrade(Id courseId, Id lastUpgradedId) throws PersistenceException
  {
    // Unlike the other operations, this runs through the persistence service's database manager
    // and takes no Connection, so it does not use a connection the caller holds.
    ExternalModificationQuery updateQuery =
      ExternalQueryFactory.getInstance().loadModify(CLEAR_KEYWORDS_BY_COURSE_ID);

    updateQuery.setValue("courseId", courseId);
    updateQuery.setValue("lastUpgradedId", lastUpgradedId);

    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(updateQuery);
  }

  /**
   * Parameters are bound by name through getColumnPosition, so the names registered in the
   * constructor must match those used in marshallParams.
   */
  private static class RepositionAsiObjectQuery extends StoredProcedureQuery
  {
    public RepositionAsiObjectQuery(Id asiObjectId, int newPosition)
    {
      super("reposition_qti_asi_data");
      addInputParameter(ASI_OBJECT_ID_PARAMETER);
      addInputParameter(NEW_POSITION_PARAMETER);
      _asiObjectId = asiObjectId;
      _newPosition = newPosition;
    }

    protected void marshallParams(CallableStatement stmt)
        throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition(ASI_OBJECT_ID_PARAMETER), _asiObjectId);
      DbUtil.setInteger(stmt, getColumnPosition(NEW_POSITION_PARAMETER), _newPosition);
    }

    private static final String ASI_OBJECT_ID_PARAMETER = "qti_asi_data_pk1";
    private static final String NEW_POSITION_PARAMETER = "new_position";
    private final Id _asiObjectId;
    private final int _newPosition;
  }

  private static class UpdateAsiObjectParentBbmdDateModifiedQuery extends StoredProcedureQuery
  {
    public UpdateAsiObjectParentBbmdDateModifiedQuery(Id asiObjectId)
    {
      // Takes only the saved row's key, passed as the pk1 parameter; the procedure uses it to
      // update the parents' modified date.
      super("update_qti_bbmd_dtmod");
      addInputParameter(ASI_OBJECT_ID_PARAMETER);
      _asiObjectId = asiObjectId;
    }

    protected void marshallParams(CallableStatement stmt)
        throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition(ASI_OBJECT_ID_PARAMETER), _asiObjectId);
    }

    private static final String ASI_OBJECT_ID_PARAMETER = "pk1";
    private final Id _asiObjectId;
  }

  private static class UpdateAsiObjectParentQmdAbsoluteScoreMaxQuery extends StoredProcedureQuery
  {
    public UpdateAsiObjectParentQmdAbsoluteScoreMaxQuery(Id asiObjectId)
    {
      // Same shape as the date query but calls update_qti_absscore_max. persist runs the date
      // query first, then this one.
      super("update_qti_absscore_max");
      addInputParameter(ASI_OBJECT_ID_PARAMETER);
      _asiObjectId = asiObjectId;
    }

    protected void marshallParams(CallableStatement stmt)
        throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition(ASI_OBJECT_ID_PARAMETER), _asiObjectId);
    }

    private static final String ASI_OBJECT_ID_PARAMETER = "pk1";
    private final Id _asiObjectId;

  }

  private static class CloneAsiObjectQuery extends StoredProcedureQuery
  {
    public CloneAsiObjectQuery(Id asiObjectId, Id parentId, Id courseId)
    {
      super("qti_asi_data_clone");
      addInputParameter(ASI_OBJECT_ID_PARAMETER);
      addInputParameter(PARENT_ID_PARAMETER);
      addInputParameter(COURSE_ID_PARAMETER);
      // The only helper with an output parameter: pk1 carries the new row's key back to the
      // caller.
      addOutputParameter(ID_PARAMETER);
      _asiObjectId = asiObjectId;
      _parentId = parentId;
      _courseId = courseId;
    }

    public Id getId()
    {
      return _id;
    }

    protected void marshallParams(CallableStatement stmt)
        throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition(ASI_OBJECT_ID_PARAMETER), _asiObjectId);
      Bb5Util.setId(stmt, getColumnPosition(PARENT_ID_PARAMETER), _parentId);
      Bb5Util.setId(stmt, getColumnPosition(COURSE_ID_PARAMETER), _courseId);
      // The out parameter is registered only when results are not delivered as a result set. The
      // two processResults overloads cover both cases, reading pk1 either from the statement
      // position or from the result set column.
      if (!getUseResultSet())
        stmt.registerOutParameter(getColumnPosition(ID_PARAMETER), Types.INTEGER);
    }

    public void processResults(CallableStatement stmt)
        throws SQLException
    {
      // Converts the returned key into an Id of the AsiObject data type, tied to the query's
      // container.
      _id = (Id) unmarshall(getContainer(), stmt, getColumnPosition(ID_PARAMETER));
    }

    public void processResults(ResultSet rst)
        throws SQLException
    {
      _id = (Id) unmarshall(getContainer(), rst);
    }

    public Object unmarshall(Container container, ResultSet rst)
        throws SQLException
    {
      return Bb5Util.unmarshallId(rst, ID_PARAMETER, AsiObject.DATA_TYPE, container);
    }

    public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
        throws SQLException
    {
      return Bb5Util.unmarshallId(stmt, nStartPos, AsiObject.DATA_TYPE, container);
    }

    private static final String ID_PARAMETER = "pk1";
    private static final String ASI_OBJECT_ID_PARAMETER = "qti_asi_data_pk1";
    private static final String PARENT_ID_PARAMETER = "parent_pk1";
    private static final String COURSE_ID_PARAMETER = "crsmain_pk1";
    private final Id _asiObjectId;
    private final Id _parentId;
    private final Id _courseId;
    /**
     * Not final, because the value is known only after the procedure has run. It stays null until
     * one of the processResults methods sets it.
     */
    private Id _id;
  }
}
