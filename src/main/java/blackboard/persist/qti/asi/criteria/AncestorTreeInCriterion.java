/*
 * Restricts an AsiObject query to the descendants of a list of ancestor ids, in two SQL forms. If
 * getWithClausesForMSSQL runs first, it registers a recursive WITH clause and toSql only selects
 * from it; otherwise toSql writes a connect-by subquery. Either way each ancestor id gets one
 * placeholder, bound by marshalWith in the WITH form and by marshal otherwise, so exactly one of
 * them binds the ids.
 */
package blackboard.persist.qti.asi.criteria;

import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.qti.asi.impl.AsiObjectDbMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Match asi objects that are in the ancestor tree of the set of specified ancestorIds
 */
public class AncestorTreeInCriterion extends StructureCriterion
{
  /**
   * Its size fixes the placeholder count, so change it only before the SQL is built.
   */
  private List<Id> _ancestorIds = null;
  /**
   * Name of the WITH table once getWithClausesForMSSQL has run; null selects the connect-by form.
   */
  private String withTable = null;
  
  public AncestorTreeInCriterion()
  {
    _ancestorIds = new ArrayList<Id>();
  }
  
  public AncestorTreeInCriterion(List<Id> ancestorIds)
  {
    this._ancestorIds = ancestorIds;
  }
  
  @Override
  public void getWithClausesForMSSQL(List<String> withClauses) {
    // The suffix is the current number of WITH clauses; with two already present the name becomes
    // ancestortreeincriterion2.
    withTable = "ancestortreeincriterion" + withClauses.size();
    StringBuilder with = new StringBuilder();
    with.append(withTable + " ( pk1, distance ) ");
    with.append(" AS ");
    // Anchor rows are direct children of the ancestors at distance 1, and each recursion adds the
    // next generation, so the ancestors themselves are never included.
    with.append(" ( SELECT pk1, 1 distance "); 
    with.append(" FROM qti_asi_data ");
    with.append(" WHERE parent_pk1 in (  ");
    int ancestorCount = _ancestorIds.size();
    boolean first = true;
    // One comma-separated placeholder per ancestor id; three ids give ' ? , ? , ? '.
    for (; ancestorCount > 0; ancestorCount--) {
      if(first) {
        first = false;
      }
      else {
        with.append(",");
      }
      with.append(" ? ");
    }
    with.append(" ) UNION ALL ");
    with.append(" SELECT q.pk1, distance + 1 distance ");
    with.append(" FROM qti_asi_data q, " + withTable + " x ");
    with.append(" WHERE x.pk1=q.parent_pk1 ");
    with.append(" ) ");

    withClauses.add(with.toString());
  }

  /* (non-Javadoc)
   * @see blackboard.persist.qti.asi.criteria.SelectionCriterion#toSql()
   */
  @Override
  public String toSql()
  {
    if (withTable != null) {
      return " ( ASI.pk1 in (select pk1 from " + withTable + " ) ) ";
    }
    StringBuilder sql = new StringBuilder();
    sql.append(" ( ASI.pk1 in (select pk1 from qti_asi_data start with parent_pk1 in (");
    int ancestorCount = _ancestorIds.size();
    boolean first = true;
    for(; ancestorCount > 0; ancestorCount--)
    {
      if(first)
      {
        first=false;
      }
      else
      {
        sql.append(",");
      }
      sql.append(" ? ");
    }
    sql.append(") connect by parent_pk1=prior pk1) )");
    return sql.toString();

  }

  /**
   * Binds the ids in list order at the next positions and returns the last one used; starting at 4
   * with two ids binds 5 and 6 and returns 6.
   */
  private int marshalNow(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException {
    DbObjectMap objMap = AsiObjectDbMap.getAsiObjectMapInstance();
    DbMapping mapping = objMap.getMapping("id");

    for(Id ancestorId : _ancestorIds)
    {
      columnPosition++;
      mapping.marshall(container, stmt, columnPosition, ancestorId);
    }
    return columnPosition;

  }

  /* (non-Javadoc)
   * @see blackboard.persist.qti.asi.criteria.SelectionCriterion#marshalWith(blackboard.persist.Container, java.sql.PreparedStatement, int)
   */
  @Override
  public int marshalWith(Container container, PreparedStatement stmt, int columnPosition) throws SQLException, PersistenceException {
    // In this form the placeholders sit in the WITH clause, ahead of the where clause.
    if (withTable != null) {
      columnPosition = marshalNow(container, stmt, columnPosition);
    }
    return columnPosition;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.qti.asi.criteria.SelectionCriterion#marshal(blackboard.persist.Container, java.sql.PreparedStatement, int)
   */
  @Override
  public int marshal(Container container, PreparedStatement stmt, int columnPosition) throws SQLException, PersistenceException
  {
    if (withTable == null) {
      columnPosition = marshalNow(container, stmt, columnPosition);
    }

    return columnPosition; 
  }

  /**
   * @return the _ancestorIds
   */
  public List<Id> getAncestorIds()
  {
    return _ancestorIds;
  }

  /**
   * @param ancestorIds the _ancestorIds to set
   */
  public void setAncestorIds(List<Id> ancestorIds)
  {
    this._ancestorIds = ancestorIds;
  }
}
