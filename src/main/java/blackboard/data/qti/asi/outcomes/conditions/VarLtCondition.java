package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element is used for a less than comparison.
 * It compares a variable to the compare value.
 * The resulting value is a boolean.
 *
 */
public class VarLtCondition extends RespIdentCondition {

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // Always false, so an OrCondition never becomes true through it.
    return false;
  }

} // VarLtCondition
