package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element is used for a less than or equal to comparisons.
 * It compares duration variables in the scope to a compare value.
 * The resulting value is a boolean.
 *
 */
public class DurLteCondition extends RespIdentCondition {

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // Always false; as a child of an OrCondition it never contributes a true.
    return false;
  }

} // DurLteCondition
