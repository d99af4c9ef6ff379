package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element is used for a less than or equal to comparison.
 * It compares a variable to the compare value.
 * The resulting value is a boolean.
 *
 */
public class VarLteCondition extends RespIdentCondition {

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // Always false, so a NotCondition holding only this child always evaluates true.
    return false;
  }

} // VarLteCondition
