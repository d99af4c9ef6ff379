package blackboard.persist.qti.asi.criteria;

import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.qti.asi.impl.AsiObjectDbMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Match an AsiObject to another Container declared in the ancestorId
 */
public class AvailableObjectBankCriterion extends StructureCriterion
{
	// The Id of the criterion
	private Id _id = Id.UNSET_ID;
	//The ancestorId is the pool or section that you are adding the item to
	private Id _ancestorId = Id.UNSET_ID;
	//the courseId of the tree that you want to show object banks from
	private Id _courseId = Id.UNSET_ID;
	private String withTable = null;


	public AvailableObjectBankCriterion(Id id, Id ancestorId, Id courseId)
	{
		_id = id;
		_ancestorId = ancestorId;
		_courseId = courseId;
	}

  @Override
  public void getWithClausesForMSSQL(List<String> withClauses)
  {
    // Setting withTable switches toSql and marshal to the CTE form; the suffix keeps names unique
    // across criteria. The CTE holds the node bound to its single placeholder and its ancestors, as
    // the connect-by form walks them, lvl 1 for the node itself.
    withTable = "availableobjectbankcriterion" + withClauses.size();
    String with = 
        withTable + " as (select pk1, parent_pk1, 1 lvl from " +
        "qti_asi_data where pk1=? union all " +
        "select q.pk1, q.parent_pk1, x.lvl+1 lvl from " +
        withTable + " x, qti_asi_data q where q.pk1=x.parent_pk1" +
            ")";
    withClauses.add(with);
  }
	
	/* (non-Javadoc)
	 * @see blackboard.persist.qti.asi.criteria.SelectionCriterion#toSql()
	 */
	@Override
	public String toSql()
	{
		StringBuilder sql = new StringBuilder();

		// Placeholders here, in order: ASI.pk1<>?, ASI.crsmain_pk1=?, then ASI.pk1=? only when _id
		// is non-null; marshal binds them in that order.
		if (withTable != null) {
		  sql.append("( ( ( not exists ( ")
		  .append(" select 1 from qti_asi_data ASI2, ")
		  .append(withTable + " where ")
		  .append("ASI2.objectbank_pk1 = ASI.pk1 and ")
		  .append(withTable + ".pk1 = ASI2.pk1 ) ) and ")
		  .append("ASI.pk1<>?  and ASI.crsmain_pk1 = ? )  ");
		  
      // The or-branch admits the row with _id even when it fails the other tests. The field starts
      // as UNSET_ID, so only an explicit null drops this branch.
      if(null != _id)
      {
        sql.append(" or ASI.pk1=? ");
      }
      sql.append(")");
		}
		else {

      sql.append(" ( ( ( not exists ( ");
      sql.append(" select 1 from ");
      DbObjectMap asiObjMap = AsiObjectDbMap.getAsiObjectMapInstance();
      sql.append(asiObjMap.getTableName() + " ASI2, ");
      sql.append(asiObjMap.getTableName() + " XASI2 ");
      sql.append("  where ");
      sql.append("        ASI2.objectbank_pk1 = ASI.pk1 and ");
      // This form has one more placeholder ahead of the others: the start-with node, walked
      // through its parent_pk1 chain.
      sql.append("        XASI2.pk1 = ASI2.pk1 start with XASI2.pk1=? connect by XASI2.pk1=prior XASI2.parent_pk1) ) ");
      sql.append(" and ASI.pk1<>? ");
      sql.append(" and ASI.crsmain_pk1 = ? ) ");
      
      if(null != _id)
      {
        sql.append(" or ASI.pk1=? ");
      }
      sql.append(" )");
		}
    return sql.toString();
	}

  @Override
  public int marshalWith(Container container, PreparedStatement stmt, int columnPosition) throws SQLException, PersistenceException {
    if (withTable != null) {
      DbObjectMap asiObjMap = AsiObjectDbMap.getAsiObjectMapInstance();
      DbMapping x_mapping = asiObjMap.getMapping("id");

      // The CTE's pk1=? is bound to _ancestorId before any where-clause parameter.
      columnPosition++;
      x_mapping.marshall(container, stmt, columnPosition, _ancestorId);
      return columnPosition;
    }
    else {
      return columnPosition;
    }

  }

	/* (non-Javadoc)
	 * @see blackboard.persist.qti.asi.criteria.SelectionCriterion#marshal(blackboard.persist.Container, java.sql.PreparedStatement, int)
	 */
	@Override
	public int marshal(Container container, PreparedStatement stmt, int columnPosition) throws SQLException, PersistenceException
	{
		DbObjectMap asiObjMap = AsiObjectDbMap.getAsiObjectMapInstance();
		
		
    // Only the connect-by form has the start-with placeholder, so it is bound first, with
    // _ancestorId.
    if (withTable == null) {
      DbMapping x_mapping = asiObjMap.getMapping("id");
      columnPosition++;
      x_mapping.marshall(container, stmt, columnPosition, _ancestorId);
    }

    // _ancestorId is bound again, for ASI.pk1<>?, which keeps that container itself out of the
    // result.
    DbMapping mapping = asiObjMap.getMapping("id");
		columnPosition++;
		mapping.marshall(container, stmt, columnPosition, _ancestorId);

		mapping = asiObjMap.getMapping("CourseId");
		columnPosition++;
		mapping.marshall(container, stmt, columnPosition, _courseId);
		
		// The id parameter comes last, matching its position in toSql()
		if(null != _id)
		{
		  mapping = asiObjMap.getMapping("id");
		  columnPosition++;
		  mapping.marshall(container, stmt, columnPosition, _id);
		}
		return columnPosition;
	}
	/**
	 * @return the id
	 */
	public Id getId()
	{
		return _id;
	}
	/**
	 * Set the id
	 * @param id
	 */
	public void setId(Id id)
	{
		_id = id;
	}
	/**
	 * @return the _ancestorId
	 */
	public Id getAncestorId()
	{
		return _ancestorId;
	}
	/**
	 * @param ancestorId the _ancestorId to set
	 */
	public void setAncestorId(Id ancestorId)
	{
		this._ancestorId = ancestorId;
	}
	/**
	 * @return the _courseId
	 */
	public Id getCourseId()
	{
		return _courseId;
	}
	/**
	 * @param courseId the _courseId to set
	 */
	public void setCourseId(Id courseId)
	{
		this._courseId = courseId;
	}  
}
