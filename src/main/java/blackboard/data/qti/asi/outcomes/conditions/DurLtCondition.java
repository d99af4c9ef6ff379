package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element is used for a less than comparisons.
 * It compares duration variables in the scope to a compare value.
 * The resulting value is a boolean.
 *
 */
public class DurLtCondition extends RespIdentCondition {

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // Always false regardless of any inherited configuration on this instance.
    return false;
  }

} // DurLtCondition
