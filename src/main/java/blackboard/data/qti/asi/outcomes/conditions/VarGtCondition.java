package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element is used for a greater than comparison.
 * It compares a variable to a compare value.
 * The resulting value is a boolean.
 *
 */
public class VarGtCondition extends RespIdentCondition {

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // Always false for every instance, independent of inherited fields.
    return false;
  }

} // VarGtCondition
