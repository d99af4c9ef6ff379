package blackboard.persist.qti.asi.criteria;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The conditions of one select over the ASI table (alias ASI), every criterion joined with and.
 * The parameter criterion comes first, then the structure, metadata and logical criteria, each in
 * the order added; getWithClausesForMSSQL, toSql and marshal all keep that order.
 */
public class SelectionCriteria
{
  private SelectionCriterion _parameterCriterion = null;
  private final List<StructureCriterion> _structureCriteria = new ArrayList<StructureCriterion>();
  private final List<MetadataCriterion> _metadataCriteria = new ArrayList<MetadataCriterion>();
  private final List<OrCriterion> _logicalCriteria = new ArrayList<OrCriterion>();

  public SelectionCriteria()
  {
  }

  /**
   * Sets the main criterion, replacing any set before.
   */
  public void setParameterCriterion(SelectionCriterion criterion)
  {
    _parameterCriterion = criterion;
  }

  public void addStructureCriterion(StructureCriterion criterion)
  {
    _structureCriteria.add(criterion);
  }

  public void addMetadataCriterion(MetadataCriterion criterion)
  {
    _metadataCriteria.add(criterion);
  }

  public void addLogicalCriterion(OrCriterion criterion)
  {
    _logicalCriteria.add(criterion);
  }

  /**
   * Gathers the WITH clauses of every criterion into one prefix, "WITH a, b ", or "" when none
   * needs one. On SQL Server this must run before toSql and marshal, since it switches criteria to
   * their WITH form.
   */
  public String getWithClausesForMSSQL()
  {
    List<String> withClauses = new ArrayList<String>();
    for (SelectionCriterion criterion : getCriteria())
    {
      criterion.getWithClausesForMSSQL(withClauses);
    }
    if (withClauses.isEmpty())
    {
      return "";
    }
    StringBuilder with = new StringBuilder("WITH ");
    for (int i = 0; i < withClauses.size(); i++)
    {
      if (i > 0)
      {
        with.append(", ");
      }
      with.append(withClauses.get(i));
    }
    return with.append(" ").toString();
  }

  /**
   * @return the conditions joined with and; 1=1 when there are none
   */
  public String toSql()
  {
    StringBuilder sql = new StringBuilder();
    for (SelectionCriterion criterion : getCriteria())
    {
      if (sql.length() > 0)
      {
        sql.append(" and ");
      }
      sql.append(" ( ").append(criterion.toSql()).append(" ) ");
    }
    if (sql.length() == 0)
    {
      return " 1=1 ";
    }
    return sql.toString();
  }

  /**
   * Binds the parameters of the WITH clauses first, then those of the where clause, as they stand
   * in the SQL.
   * @return the position of the last parameter bound
   */
  public int marshal(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException
  {
    List<SelectionCriterion> criteria = getCriteria();
    for (SelectionCriterion criterion : criteria)
    {
      columnPosition = criterion.marshalWith(container, stmt, columnPosition);
    }
    for (SelectionCriterion criterion : criteria)
    {
      columnPosition = criterion.marshal(container, stmt, columnPosition);
    }
    return columnPosition;
  }

  /**
   * Every criterion in SQL order.
   */
  private List<SelectionCriterion> getCriteria()
  {
    List<SelectionCriterion> criteria = new ArrayList<SelectionCriterion>();
    if (_parameterCriterion != null)
    {
      criteria.add(_parameterCriterion);
    }
    criteria.addAll(_structureCriteria);
    criteria.addAll(_metadataCriteria);
    criteria.addAll(_logicalCriteria);
    return criteria;
  }
}
