package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element is used for equality comparisons.
 * It compares duration variables in the scope to a compare value.
 * The resulting value is a boolean.
 *
 */
public class DurEqualCondition extends RespIdentCondition {

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // Returns false for every instance, whatever the inherited settings hold.
    return false;
  }

} // DurEqualCondition
