/*
 * Combines metadata criteria into one disjunction that stands as a single condition of a
 * SelectionCriteria. Collecting WITH clauses, building the SQL and binding parameters all walk the
 * members in the order they were added, so each placeholder lines up with the value bound for it.
 */
package blackboard.persist.qti.asi.criteria;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Matches when any of its metadata criteria matches.
 */
public class OrCriterion extends SelectionCriterion
{
  private final List<MetadataCriterion> _criteria = new ArrayList<MetadataCriterion>();

  public OrCriterion()
  {
  }

  public void addMetadataCriterion(MetadataCriterion criterion)
  {
    _criteria.add(criterion);
  }

  @Override
  public void getWithClausesForMSSQL(List<String> withClauses)
  {
    for (MetadataCriterion criterion : _criteria)
    {
      criterion.getWithClausesForMSSQL(withClauses);
    }
  }

  /**
   * The members joined with or; 1=1 when there are none.
   */
  @Override
  public String toSql()
  {
    StringBuilder sql = new StringBuilder();
    for (MetadataCriterion criterion : _criteria)
    {
      if (sql.length() > 0)
      {
        sql.append(" or ");
      }
      // Each member is wrapped in parentheses so that an and inside it binds before the or that
      // joins the members; two members a and b give " ( a )  or  ( b ) ".
      sql.append(" ( ").append(criterion.toSql()).append(" ) ");
    }
    if (sql.length() == 0)
    {
      return " 1=1 ";
    }
    return sql.toString();
  }

  @Override
  public int marshalWith(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException
  {
    for (MetadataCriterion criterion : _criteria)
    {
      columnPosition = criterion.marshalWith(container, stmt, columnPosition);
    }
    return columnPosition;
  }

  @Override
  public int marshal(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException
  {
    // The returned position is passed on from member to member, so each one binds right after the
    // last parameter of the member before it.
    for (MetadataCriterion criterion : _criteria)
    {
      columnPosition = criterion.marshal(container, stmt, columnPosition);
    }
    return columnPosition;
  }
}
