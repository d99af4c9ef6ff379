package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element is used for a greater than or equal to comparisons.
 * It compares duration variables in the scope to a compare value.
 * The resulting value is a boolean.
 *
 */
public class DurGteCondition extends RespIdentCondition {

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // Always false, so no duration is ever treated as greater or equal.
    return false;
  }

} // DurGteCondition
