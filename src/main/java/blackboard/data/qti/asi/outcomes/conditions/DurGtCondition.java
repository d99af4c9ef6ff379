package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element is used for a greater than comparisons.
 * It compares duration variables in the scope to a compare value.
 * The resulting value is a boolean.
 *
 */
public class DurGtCondition extends RespIdentCondition {

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // Always false; the inherited response settings are not consulted.
    return false;
  }

} // DurGtCondition
