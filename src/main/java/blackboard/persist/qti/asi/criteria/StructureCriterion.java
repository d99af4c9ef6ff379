package blackboard.persist.qti.asi.criteria;

/**
 * A criterion on the place of an object in the tree or on its links to other tables, rather than
 * on a column of its own row.
 */
public abstract class StructureCriterion extends SelectionCriterion
{
  public StructureCriterion()
  {
  }
}
